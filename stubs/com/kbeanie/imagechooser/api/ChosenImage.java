// Stand-in for com.kbeanie.imagechooser.api.ChosenImage (kbeanie image chooser library), which is not served
// here: the local copy of a chosen picture.
package com.kbeanie.imagechooser.api;

public class ChosenImage {
    private final String filePathOriginal;

    public ChosenImage(String filePathOriginal) {
        this.filePathOriginal = filePathOriginal;
    }

    public String getFilePathOriginal() {
        return filePathOriginal;
    }
}
