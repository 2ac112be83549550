/*
 * Holds process-wide on/off switches as mutable static fields in the companion object, so every
 * caller shares the same state without creating an instance. Each switch can be read or written
 * through its @JvmField field or through its @JvmStatic get/set pair, and both routes touch the
 * same field. Values live only in memory, so each new process starts from the declared defaults.
 * Nothing here acts on a switch; callers decide what a false value means.
 */
package com.bravavik.android.analytics

/**
 * 功能开关
 * 一组全局布尔开关：reportEnabled、splashEnabled、updateEnabled 默认为 false，其余默认为 true。
 */
class FeatureFlags {
    companion object {
        /**
         * These fields are public vars, so a setter is only one of two write paths. Assigning the
         * field directly skips the setter, and any logic later added to a setter would not run for
         * such writes.
         */
        @JvmField var adEnabled: Boolean = true
        @JvmField var clickEnabled: Boolean = true
        @JvmField var dialogEnabled: Boolean = true
        @JvmField var exposureEnabled: Boolean = true
        @JvmField var fetchEnabled: Boolean = true
        @JvmField var guideEnabled: Boolean = true
        @JvmField var hookEnabled: Boolean = true
        @JvmField var imageEnabled: Boolean = true
        @JvmField var jumpEnabled: Boolean = true
        @JvmField var keepAliveEnabled: Boolean = true
        @JvmField var loadEnabled: Boolean = true
        @JvmField var mediaEnabled: Boolean = true
        @JvmField var networkEnabled: Boolean = true
        @JvmField var overlayEnabled: Boolean = true
        @JvmField var pushEnabled: Boolean = true
        @JvmField var queryEnabled: Boolean = true
        @JvmField var reportEnabled: Boolean = false
        @JvmField var splashEnabled: Boolean = false
        @JvmField var trackEnabled: Boolean = true
        @JvmField var updateEnabled: Boolean = false

        /**
         * Setters store the given value as is, with no check or side effect. When calls repeat,
         * the last one wins, so setAdEnabled(false) then setAdEnabled(true) leaves adEnabled true.
         */
        @JvmStatic
        fun setAdEnabled(enabled: Boolean) {
            adEnabled = enabled
        }

        @JvmStatic
        fun getAdEnabled(): Boolean = adEnabled

        /**
         * exposureEnabled has a getter but no setter, so the only way to change it is to assign
         * the public field.
         */
        @JvmStatic
        fun getExposureEnabled(): Boolean = exposureEnabled

        @JvmStatic
        fun setClickEnabled(enabled: Boolean) {
            clickEnabled = enabled
        }

        @JvmStatic
        fun getClickEnabled(): Boolean = clickEnabled

        @JvmStatic
        fun setJumpEnabled(enabled: Boolean) {
            jumpEnabled = enabled
        }

        @JvmStatic
        fun getJumpEnabled(): Boolean = jumpEnabled

        @JvmStatic
        fun setPushEnabled(enabled: Boolean) {
            pushEnabled = enabled
        }

        @JvmStatic
        fun getPushEnabled(): Boolean = pushEnabled

        @JvmStatic
        fun setHookEnabled(enabled: Boolean) {
            hookEnabled = enabled
        }

        @JvmStatic
        fun getHookEnabled(): Boolean = hookEnabled

        @JvmStatic
        fun setFetchEnabled(enabled: Boolean) {
            fetchEnabled = enabled
        }

        @JvmStatic
        fun getFetchEnabled(): Boolean = fetchEnabled

        @JvmStatic
        fun setQueryEnabled(enabled: Boolean) {
            queryEnabled = enabled
        }

        @JvmStatic
        fun getQueryEnabled(): Boolean = queryEnabled

        @JvmStatic
        fun setNetworkEnabled(enabled: Boolean) {
            networkEnabled = enabled
        }

        @JvmStatic
        fun getNetworkEnabled(): Boolean = networkEnabled

        @JvmStatic
        fun setSplashEnabled(enabled: Boolean) {
            splashEnabled = enabled
        }

        @JvmStatic
        fun getSplashEnabled(): Boolean = splashEnabled

        @JvmStatic
        fun setDialogEnabled(enabled: Boolean) {
            dialogEnabled = enabled
        }

        @JvmStatic
        fun getDialogEnabled(): Boolean = dialogEnabled

        @JvmStatic
        fun setUpdateEnabled(enabled: Boolean) {
            updateEnabled = enabled
        }

        @JvmStatic
        fun getUpdateEnabled(): Boolean = updateEnabled

        @JvmStatic
        fun setReportEnabled(enabled: Boolean) {
            reportEnabled = enabled
        }

        @JvmStatic
        fun getReportEnabled(): Boolean = reportEnabled

        @JvmStatic
        fun setLoadEnabled(enabled: Boolean) {
            loadEnabled = enabled
        }

        @JvmStatic
        fun getLoadEnabled(): Boolean = loadEnabled

        @JvmStatic
        fun setMediaEnabled(enabled: Boolean) {
            mediaEnabled = enabled
        }

        @JvmStatic
        fun getMediaEnabled(): Boolean = mediaEnabled

        /**
         * keepAliveEnabled also has no setter; Java callers change it by assigning
         * FeatureFlags.keepAliveEnabled directly.
         */
        @JvmStatic
        fun getKeepAliveEnabled(): Boolean = keepAliveEnabled

        @JvmStatic
        fun setOverlayEnabled(enabled: Boolean) {
            overlayEnabled = enabled
        }

        @JvmStatic
        fun getOverlayEnabled(): Boolean = overlayEnabled

        @JvmStatic
        fun setImageEnabled(enabled: Boolean) {
            imageEnabled = enabled
        }

        @JvmStatic
        fun getImageEnabled(): Boolean = imageEnabled

        @JvmStatic
        fun setGuideEnabled(enabled: Boolean) {
            guideEnabled = enabled
        }

        @JvmStatic
        fun getGuideEnabled(): Boolean = guideEnabled

        @JvmStatic
        fun setTrackEnabled(enabled: Boolean) {
            trackEnabled = enabled
        }

        /**
         * Each getter reads the field on every call and keeps no copy, so a read right after
         * setTrackEnabled(false) returns false.
         */
        @JvmStatic
        fun getTrackEnabled(): Boolean = trackEnabled

        // 以下三个方法为空实现，传入的值不生效
        @JvmStatic
        fun ignoreFlagD(value: Boolean) {}
        /**
         * The Boolean argument here is never stored in any of the twenty fields above, so no
         * getter's result depends on what was passed.
         */
        @JvmStatic
        fun ignoreFlagL(value: Boolean) {}
        @JvmStatic
        fun ignoreFlagG(value: Boolean) {}
    }
}
