/*
 * Stand-in of the takephoto library (served by no registry): the result of one pick.
 */
package com.jph.takephoto.model;

public class TResult {
    private final TImage image;

    public TResult(TImage image) {
        this.image = image;
    }

    public TImage getImage() {
        return image;
    }
}
