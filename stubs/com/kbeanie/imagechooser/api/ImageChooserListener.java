// Stand-in for com.kbeanie.imagechooser.api.ImageChooserListener (kbeanie image chooser library), which is not
// served here: how ImageChooserManager hands back the chosen file.
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {
    void onImageChosen(ChosenImage image);

    void onError(String reason);

    void onImagesChosen(ChosenImages images);
}
