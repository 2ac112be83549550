package com.zm.sport_zy.wifi

/** The kind of network the device is on. */
enum class NetType {
    /**
     * NONE stands for no network.
     */
    NONE, WIFI, MOBILE
}
