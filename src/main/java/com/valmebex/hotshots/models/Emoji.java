package com.valmebex.hotshots.models;

/**
 * One entry of the emoji picker: the drawable's name and the token shown and inserted for it.
 */
public class Emoji {
    /**
     * imageId is the drawable's name and name the token; neither is checked for null.
     */
    private String imageId;
    private String name;

    public Emoji(String imageId, String name) {
        this.imageId = imageId;
        this.name = name;
    }

    public String getImageId() {
        return imageId;
    }

    public String getName() {
        return name;
    }
}
