// Stand-in for Glide's DiskCacheStrategy under its obfuscated name: its constants are Glide's own.
package com.bravavik.android.q2;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class h {
    /** DiskCacheStrategy.ALL */
    public static final DiskCacheStrategy a = DiskCacheStrategy.ALL;

    /** DiskCacheStrategy.DATA */
    public static final DiskCacheStrategy c = DiskCacheStrategy.DATA;
}
