// Stand-in for Glide's RoundedCorners transformation under its obfuscated name (Glide's own is final): rounds through Glide's TransformationUtils.
package com.bravavik.android.y2;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class v extends BitmapTransformation {
    private final int radius;

    /** Corners rounded by {@code radius} px. */
    public v(int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.roundedCorners(pool, toTransform, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof v && ((v) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return 31 * v.class.getName().hashCode() + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((v.class.getName() + radius).getBytes(StandardCharsets.UTF_8));
    }
}
