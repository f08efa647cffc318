/*
 * Stand-in of the Umeng share SDK (served by no registry; a share service is not rebuilt): the
 * members the citybus screens call. An image to share, from a resource.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, int resId) {
    }
}
