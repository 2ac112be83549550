// Stand-in for the enterprise SDK's information centre: its activation needs the SDK's own server, which can't be had, so it is never activated here.
package com.android.sdk.ent.infomation;

public class InformationCenter {
    public static boolean isActivated() {
        return false;
    }
}
