/*
 * Stand-in of the takephoto library (served by no registry). The camera and the gallery are a
 * device: here they hand back the picture file they are given (TakePhotoImpl.picture, set by a test
 * or the start command), with a scaled-down JPEG copy when compression is on; with none given,
 * the pick is cancelled.
 */
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhotoImpl implements TakePhoto {
    /** The picture the camera takes and the gallery offers; null: the user cancels. */
    public static File picture;

    private final Activity activity;
    private final TakeResultListener listener;
    private CompressConfig compressConfig;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        if (picture == null) {
            listener.takeCancel();
            return;
        }
        File target = new File(outPutUri.getPath());
        try (InputStream in = new FileInputStream(picture); OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            listener.takeFail(new TResult(null), e.getMessage());
            return;
        }
        deliver(target);
    }

    @Override
    public void onPickFromGallery() {
        if (picture == null) {
            listener.takeCancel();
            return;
        }
        deliver(picture);
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        compressConfig = config;
    }

    @Override
    public void setTakePhotoOptions(TakePhotoOptions options) {
    }

    // The stand-in's camera and gallery answer at once: no pick is pending across the activity's
    // saved state, and no activity result comes back.
    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void deliver(File file) {
        try {
            listener.takeSuccess(new TResult(new TImage(file.getPath(), compress(file))));
        } catch (IOException e) {
            listener.takeFail(new TResult(new TImage(file.getPath(), null)), e.getMessage());
        }
    }

    /** The compressed copy (longest side at most maxPixel, JPEG quality lowered until at most maxSize bytes). */
    private String compress(File file) throws IOException {
        if (compressConfig == null) {
            return file.getPath();
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            throw new IOException("不是图片: " + file);
        }
        float scale = Math.min(1f, (float) compressConfig.getMaxPixel() / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int quality = 90; ; quality -= 10) {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            if (out.size() <= compressConfig.getMaxSize() || quality <= 10) {
                break;
            }
        }
        File target = new File(activity.getCacheDir(), "compress_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(target)) {
            out.writeTo(fos);
        }
        return target.getPath();
    }
}
