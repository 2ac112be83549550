// Stand-in for the ad SDK's reward video under its shrunk names (b() busy, k(...) show, b its callback): the same as video.RewardVideoHelper.
package com.bravavik.android.ee;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bravavik.android.video.RewardVideoHelper;

public class a_2 {
    public static class b extends RewardVideoHelper.RewardCallback {
        protected b() {
        }
    }

    public static boolean b() {
        return RewardVideoHelper.isBusy();
    }

    public static void k(Fragment fragment, String adPos, ViewGroup container, b callback) {
        RewardVideoHelper.showRewardVideo(fragment, adPos, container, callback, false);
    }
}
