package com.bravavik.android.analytics

import com.bravavik.android.stat.StatClient

/**
 * 事件发送器
 * 把事件转交给 StatClient 发送，提供列表参数与变长参数两种写法
 */
object EventSender {
    /**
     * 通过 StatClient.trackNow 发送事件
     * @param category 事件类别
     * @param action 事件名称
     * @param params 事件参数
     */
    fun sendNow(category: String, action: String, params: List<String>) {
        // Sends at once through StatClient.trackNow. sendLater below differs only in calling
        // trackLater instead.
        StatClient.trackNow(category, action, params)
    }

    /**
     * sendNow 的变长参数版本
     * @param category 事件类别
     * @param action 事件名称
     * @param params 事件参数（可变长度）
     */
    fun sendNowVarargs(category: String, action: String, vararg params: String) {
        // The vararg array is turned into a list so both forms share one path. Passing no extra
        // arguments sends an empty list.
        sendNow(category, action, params.toList())
    }

    /**
     * 通过 StatClient.trackLater 发送事件
     * @param category 事件类别
     * @param action 事件名称
     * @param params 事件参数
     */
    fun sendLater(category: String, action: String, params: List<String>) {
        StatClient.trackLater(category, action, params)
    }

    /**
     * sendLater 的变长参数版本
     * @param category 事件类别
     * @param action 事件名称
     * @param params 事件参数（可变长度）
     */
    fun sendLaterVarargs(category: String, action: String, vararg params: String) {
        sendLater(category, action, params.toList())
    }
}
