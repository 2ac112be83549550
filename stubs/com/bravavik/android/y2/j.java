// Stand-in for Glide's CenterCrop transformation under its obfuscated name: Glide's own CenterCrop.
package com.bravavik.android.y2;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

public class j extends CenterCrop {
}
