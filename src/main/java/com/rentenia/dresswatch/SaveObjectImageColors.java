package com.rentenia.dresswatch;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The photo palette Home stores: the colours taken from a picture and the picture's path.
 */
public class SaveObjectImageColors implements Serializable {
    private static final long serialVersionUID = 1L;
    private final ArrayList<Integer> colors;
    private final String image;

    public SaveObjectImageColors(ArrayList<Integer> colors, String image) {
        this.colors = colors;
        this.image = image;
    }

    public ArrayList<Integer> getColors() {
        return colors;
    }

    public String getImage() {
        return image;
    }
}
