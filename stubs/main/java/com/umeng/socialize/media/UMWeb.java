/*
 * Stand-in of the Umeng share SDK (served by no registry; a share service is not rebuilt): the
 * members the citybus screens call. A web page to share.
 */
package com.umeng.socialize.media;

public class UMWeb {
    public final String url;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
    }

    public void setDescription(String description) {
    }

    public void setThumb(UMImage thumb) {
    }
}
