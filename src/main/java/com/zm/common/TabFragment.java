package com.zm.common;

/**
 * A page shown as a bottom tab; getPageName() is the name its page time is reported under.
 */
public class TabFragment extends BaseFragment {
    /**
     * Subclasses override it to report a fixed name instead of the class name.
     */
    public String getPageName() {
        return getClass().getSimpleName();
    }
}
