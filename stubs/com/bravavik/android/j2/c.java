// Stand-in for Glide's entry point under its obfuscated name: with(context) and the request builder, handed on to Glide.
package com.bravavik.android.j2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bravavik.android.h3.g;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.Target;

public class c {
    private final RequestManager manager;

    private c(RequestManager manager) {
        this.manager = manager;
    }

    /** Glide.with(context) */
    public static c D(Context context) {
        return new c(Glide.with(context));
    }

    /** Glide.with(activity) */
    public static c G(FragmentActivity activity) {
        return new c(Glide.with(activity));
    }

    /** load(url) */
    public Builder<Drawable> k(String url) {
        return new Builder<>(manager.load(url));
    }

    /** asGif() */
    public Builder<GifDrawable> o() {
        return new Builder<>(manager.asGif());
    }

    /** asBitmap() */
    public Builder<Bitmap> l() {
        return new Builder<>(manager.asBitmap());
    }

    /** Glide's RequestBuilder. */
    public static class Builder<T> {
        private RequestBuilder<T> builder;

        Builder(RequestBuilder<T> builder) {
            this.builder = builder;
        }

        /** load(url) */
        public Builder<T> k(String url) {
            builder = builder.load(url);
            return this;
        }

        /** apply(options) */
        public Builder<T> m(g options) {
            builder = builder.apply(options.options);
            return this;
        }

        /** into(imageView) */
        public void B(ImageView view) {
            builder.into(view);
        }

        /** into(target) */
        public <Y extends Target<T>> Y y(Y target) {
            return builder.into(target);
        }
    }
}
