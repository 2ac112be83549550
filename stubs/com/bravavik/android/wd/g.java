// Stand-in for the skin SDK's manager: keeps the registered skinnables and serves the app's own resources as the skin, since no skin package is loaded here.
package com.bravavik.android.wd;

import android.content.Context;
import android.content.res.ColorStateList;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class g {
    private static final g INSTANCE = new g();
    private final List<com.bravavik.android.ae.g> skinnables = new ArrayList<>();
    private final Resources resources = new Resources();

    public static g j() {
        return INSTANCE;
    }

    /** Registers a skinnable and applies the skin to it. */
    public void b(com.bravavik.android.ae.g skinnable) {
        skinnables.add(skinnable);
        skinnable.a();
    }

    /** Unregisters a skinnable. */
    public void z(com.bravavik.android.ae.g skinnable) {
        skinnables.remove(skinnable);
    }

    /** The skin's resources. */
    public Resources m() {
        return resources;
    }

    public static class Resources {
        public ColorStateList c(Context context, int colorRes) {
            return ContextCompat.getColorStateList(context, colorRes);
        }
    }
}
