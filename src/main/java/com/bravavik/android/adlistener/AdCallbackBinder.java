/*
 * Connects an ad view's event callbacks to a caller's listener. The constructor registers eight
 * callbacks on the view, one per event. Each callback logs the event with the given tag, then
 * calls the matching hook method on this object, then calls the listener if one was given. If the
 * view is null, nothing is registered and only onViewMissing runs. Timeout events go through the
 * main looper, so their hook and listener run later than the other events do.
 */
package com.bravavik.android.adlistener;

import android.os.Handler;
import android.os.Looper;

import base.AdView;

import com.bravavik.android.ads.AdManager.AdListener;
import com.zm.common.utils.LogUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class AdCallbackBinder {

    /**
     * A null listener is allowed: every callback checks for it, so events are still logged and the
     * hooks still run.
     */
    public AdCallbackBinder(AdView adsView, final int cacheKey, final String tag,
                            final AdListener listener) {
        if (adsView != null) {
            adsView.onAdShow(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    LogUtils.INSTANCE.debug("AdCallback", "展示广告:" + tag);
                    // The hook always runs before the listener. A subclass override therefore sees
                    // each event before the caller's listener does.
                    onShowHandled();
                    if (listener != null) {
                        listener.onAdShow();
                    }
                    // Returning null is all the callback needs here; no value is produced.
                    return null;
                }
            });
            adsView.onAdClick(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    LogUtils.INSTANCE.debug("AdCallback", "点击广告:" + tag);
                    onClickHandled();
                    if (listener != null) {
                        listener.onAdClick();
                    }
                    return null;
                }
            });
            adsView.onAdClose(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    LogUtils.INSTANCE.debug("AdCallback", "关闭广告:" + tag);
                    onCloseHandled();
                    if (listener != null) {
                        listener.onAdClose();
                    }
                    return null;
                }
            });
            adsView.onNoAD(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    LogUtils.INSTANCE.debug("AdCallback", "没有广告:" + tag);
                    onNoAdHandled();
                    if (listener != null) {
                        listener.onNoAD();
                    }
                    return null;
                }
            });

            adsView.onTimeOut(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    LogUtils.INSTANCE.debug("AdCallback", "广告超时:" + tag);
                    // Timeout callbacks are delivered on the main thread
                    Handler handler = new Handler(Looper.getMainLooper());
                    // Posting delays both the hook and the listener until after invoke returns,
                    // even when the timeout fires on the main thread already. Each timeout event
                    // creates a new Handler for this.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onTimeoutHandled();
                            if (listener != null) {
                                listener.onTimeOut();
                            }
                        }
                    });
                    return null;
                }
            });
            adsView.onVideoComplete(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    LogUtils.INSTANCE.debug("AdCallback", "视频广告播放完成:" + tag);
                    onVideoCompleteHandled();
                    if (listener != null) {
                        listener.onVideoComplete();
                    }
                    return null;
                }
            });

            adsView.onSplashAdSkip(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    LogUtils.INSTANCE.debug("AdCallback", "开屏页跳过广告:" + tag);
                    onSkipHandled();
                    if (listener != null) {
                        // The listener's method here is named onSkipSplashAd, not onSplashAdSkip,
                        // so the two names do not match.
                        listener.onSkipSplashAd();
                    }
                    return null;
                }
            });

            adsView.onReward(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    LogUtils.INSTANCE.debug("AdCallback", "onReward:" + tag);
                    onRewardHandled();
                    if (listener != null) {
                        listener.onReward();
                    }
                    return null;
                }
            });
        } else {
            // This call happens inside the constructor. A subclass override of onViewMissing runs
            // before that subclass's own field initializers, so its fields still hold their
            // default values.
            onViewMissing();
        }
    }

    /**
     * This hook and the hooks below do nothing in this class. A subclass can override them. Each
     * one runs right before the listener method for the same event.
     */
    public void onViewMissing() {

    }

    public void onRewardHandled() {

    }

    public void onSkipHandled() {
    }

    public void onVideoCompleteHandled() {

    }

    public void onTimeoutHandled() {

    }
    public void onNoAdHandled() {

    }

    public void onCloseHandled() {

    }

    public void onClickHandled() {
    }

    public void onShowHandled() {

    }
}
