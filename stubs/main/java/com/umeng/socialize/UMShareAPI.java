/*
 * Stand-in of the Umeng share SDK (served by no registry; a share service is not rebuilt): the
 * members the citybus screens call. The share API of the app: one per process; it has no
 * activity results of its own to handle.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static UMShareAPI sInstance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
