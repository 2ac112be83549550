// Stand-in for Glide's AppWidgetTarget under its obfuscated name: it is Glide's AppWidgetTarget.
package com.bravavik.android.i3;

import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import com.bumptech.glide.request.target.AppWidgetTarget;

public class a_2 extends AppWidgetTarget {
    public a_2(Context context, int viewId, RemoteViews remoteViews, ComponentName componentName) {
        super(context, viewId, remoteViews, componentName);
    }
}
