// Stand-in for com.kbeanie.imagechooser.api.ChosenImages (kbeanie image chooser library), which is not served
// here: several chosen pictures.
package com.kbeanie.imagechooser.api;

import java.util.List;

public class ChosenImages {
    private final List<ChosenImage> images;

    public ChosenImages(List<ChosenImage> images) {
        this.images = images;
    }

    public ChosenImage getImage(int index) {
        return images.get(index);
    }
}
