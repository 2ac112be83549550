// Stand-in for the ad SDK's manager: only its listener interface is used.
package com.bravavik.android.ads;

public class AdManager {
    /** What an ad tells whoever shows it. */
    public interface AdListener {
        void onAdShow();
        void onAdClick();
        void onAdClose();
        void onNoAD();
        void onTimeOut();
        void onVideoComplete();
        void onSkipSplashAd();
        void onReward();
    }
}
