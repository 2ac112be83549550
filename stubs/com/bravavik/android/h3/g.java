// Stand-in for Glide's RequestOptions under its obfuscated name: hands each option on to Glide's RequestOptions.
package com.bravavik.android.h3;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class g {
    public final RequestOptions options = new RequestOptions();

    /** placeholder(resourceId) */
    public g I0(int resourceId) {
        options.placeholder(resourceId);
        return this;
    }

    /** error(resourceId) */
    public g z(int resourceId) {
        options.error(resourceId);
        return this;
    }

    /** diskCacheStrategy(strategy) */
    public g p(DiskCacheStrategy strategy) {
        options.diskCacheStrategy(strategy);
        return this;
    }

    /** priority(priority) */
    public g M0(Priority priority) {
        options.priority(priority);
        return this;
    }

    /** transform(transformations...) */
    @SafeVarargs
    public final g g1(Transformation<Bitmap>... transformations) {
        options.transform(transformations);
        return this;
    }
}
