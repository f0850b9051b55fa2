/*
 * Glide bitmap transformation that rotates every image by a fixed angle given at construction.
 * getId includes the angle, so cached results for different angles are kept apart.
 */
package com.lw.flashlightgalleryvault.Utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

public class RotateTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {

    private float rotateRotationAngle = 0f;

    public RotateTransformation(Context context, float rotateRotationAngle) {
        super(context);

        this.rotateRotationAngle = rotateRotationAngle;
    }
    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Matrix matrix = new Matrix();

        matrix.postRotate(rotateRotationAngle);

        // The output size follows the rotated source rather than outWidth and outHeight; for
        // example, 90 degrees applied to 400x300 gives 300x400. The filter flag smooths the
        // resampled pixels.
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
    }

    @Override
    public String getId() {
        return "rotate" + rotateRotationAngle;
    }
}
