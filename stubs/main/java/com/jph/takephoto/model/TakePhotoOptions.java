/*
 * Stand-in of the takephoto library (served by no registry): picking options (none are used here).
 */
package com.jph.takephoto.model;

public class TakePhotoOptions {

    public static class Builder {
        public TakePhotoOptions create() {
            return new TakePhotoOptions();
        }
    }
}
