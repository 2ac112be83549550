// Stand-in for the ad SDK's reward video (an ad service): shows a placeholder over the container and reports the
// reward when the placeholder is closed (tapped). A scroll view holds one child: then the window's content holds it.
package com.bravavik.android.video;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class RewardVideoHelper {
    /** The placeholder's tag: a run taps the view with this tag to close the video. */
    public static final String CLOSE_TAG = "reward_video_close";
    private static boolean busy;

    public static class RewardCallback {
        public void onReward() {
        }
    }

    /** True while a video is shown. */
    public static boolean isBusy() {
        return busy;
    }

    /** Shows the video without preloading the next one. */
    public static void showRewardVideo(Fragment fragment, String adPos, ViewGroup container, RewardCallback callback) {
        showRewardVideo(fragment, adPos, container, callback, false);
    }

    public static void showRewardVideo(Fragment fragment, String adPos, ViewGroup container, RewardCallback callback, boolean preload) {
        busy = true;
        ViewGroup host = container instanceof ScrollView ? (ViewGroup) container.getRootView().findViewById(android.R.id.content) : container;
        TextView placeholder = new TextView(container.getContext());
        placeholder.setTag(CLOSE_TAG);
        placeholder.setId(com.ys.peaswalk.R.id.reward_video_close);
        placeholder.setText("广告视频 " + adPos + "\n点击关闭");
        placeholder.setTextColor(Color.WHITE);
        placeholder.setTextSize(20);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.rgb(40, 40, 90));
        placeholder.setClickable(true);
        placeholder.setOnClickListener(v -> {
            host.removeView(v);
            busy = false;
            callback.onReward();
        });
        host.addView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
