// Stand-in for the skin SDK's "skinnable" type: a view set that can take a skin.
package com.bravavik.android.ae;

public interface g {
    /** Applies the current skin. */
    void a();
}
