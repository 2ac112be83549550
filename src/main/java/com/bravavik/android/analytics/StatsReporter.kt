package com.bravavik.android.analytics

import com.android.sdk.ent.infomation.InformationCenter
import com.android.sdk.ent.utils.LauncherHandler
import com.bravavik.android.config.ConfigManager
import com.bravavik.android.info.ClientInfo
import com.bravavik.android.log.SdkLogger
import com.bravavik.android.stat.StatClient
import com.bravavik.android.state.AppStatus

/**
 * 统计上报管理器
 * 各上报方法按事件名组装参数，再经 otsc / in_hi 通道或延迟发送上报
 */
object StatsReporter {
    // 固定常量 -1 与 -2，可通过下方两个方法读取
    const val codeMinusOne = -1
    const val codeMinusTwo = -2

    fun getCodeMinusOne(): Int = codeMinusOne

    fun getCodeMinusTwo(): Int = codeMinusTwo

    /**
     * 以给定事件名上报一个无参数的 otsc 事件
     * @param eventName 事件名称
     */
    fun reportEvent(eventName: String) {
        reportOthers(eventName, listOf())
    }

    /**
     * 上报 c_ka 事件，两个标记分别记为 "1"/"0"
     */
    fun reportCKa(value: Boolean, flag: Boolean) {
        // Each flag is sent as "1" for true and "0" for false, in argument order.
        reportOthers(
            "c_ka",
            listOf(
                if (value) "1" else "0",
                if (flag) "1" else "0"
            )
        )
    }

    /**
     * 上报 cn_c 事件
     */
    fun reportCnC(value: String, value2: String) {
        reportOthers("cn_c", listOf(value, value2))
    }

    /**
     * 上报 ag_p 事件
     */
    fun reportAgP() {
        reportOthers("ag_p", listOf())
    }

    /**
     * 上报 ag_p_n 事件
     */
    fun reportAgPn() {
        reportOthers("ag_p_n", listOf())
    }

    /**
     * 上报 dag_in 事件，InformationCenter 的状态记为 "1"/"2"
     */
    fun reportDagIn() {
        // This maps to "1" when activated and "2" otherwise, not "0" as the other flags do.
        reportOthers("dag_in", listOf(if (InformationCenter.isActivated()) "1" else "2"))
    }

    /**
     * 上报 dag_p 事件
     */
    fun reportDagP() {
        reportOthers("dag_p", listOf())
    }

    /**
     * 上报 dis_pr 事件
     */
    fun reportDisPr() {
        reportOthers("dis_pr", listOf())
    }

    /**
     * 上报 init_pv 事件
     */
    fun reportInitPv() {
        reportOthers("init_pv", listOf())
    }

    /**
     * 延迟上报 l_init 事件
     */
    fun reportLoaderInit() {
        postDelayedReport("l_init", listOf())
    }

    /**
     * 延迟上报 l_sten 事件
     * @param status 记为 "1"/"0"
     */
    fun reportLSten(status: Boolean) {
        postDelayedReport("l_sten", listOf(if (status) "1" else "0"))
    }

    /**
     * 上报 a_lis 事件
     */
    fun reportALis(id: String) {
        reportOthers("a_lis", listOf(id))
    }

    /**
     * 延迟上报 b_init 事件
     */
    fun reportBInit() {
        postDelayedReport("b_init", listOf())
    }

    /**
     * 延迟上报 b_sten 事件
     */
    fun reportBSten(status: Boolean) {
        postDelayedReport("b_sten", listOf(if (status) "1" else "0"))
    }

    /**
     * 上报 pp_stp 事件
     * @param value 参数
     * @param valueright 数值参数
     */
    fun reportPpStp(value: String, valueright: Long) {
        // The Long is sent as a decimal string, so 1500L becomes "1500".
        reportOthers("pp_stp", listOf(value, valueright.toString()))
    }

    /**
     * 上报 pp_se 事件
     */
    fun reportPpSe(value: Long) {
        reportOthers("pp_se", listOf(value.toString()))
    }

    /**
     * 上报 pp_stt 事件
     */
    fun reportPpStt(parma: String) {
        reportOthers("pp_stt", listOf(parma))
    }

    /**
     * 上报 pp_in 事件，InformationCenter 的状态记为 "1"/"2"
     */
    fun reportPpIn() {
        reportOthers("pp_in", listOf(if (InformationCenter.isActivated()) "1" else "2"))
    }

    /**
     * 上报 pp_po 事件
     */
    fun reportPpPo(value: Long) {
        reportOthers("pp_po", listOf(value.toString()))
    }

    /**
     * 上报 s_ag_d 事件
     */
    fun reportSAgD() {
        reportOthers("s_ag_d", listOf())
    }

    /**
     * 上报 s_lis 事件
     */
    fun reportSLis(id: String) {
        reportOthers("s_lis", listOf(id))
    }

    /**
     * 直接发送事件 "a"
     * @param ty 为 0 时记为 "1"，否则记为 "4"
     */
    fun reportAction(ty: Int) {
        StatClient.trackEvent(
            "a", listOf(
                if (ty == 0) "1" else "4",
                if (AppStatus.isReady()) "0" else "1"
            )
        )
    }

    /**
     * 上报 ref 事件
     */
    fun reportRef(s: String){
        reportOthers("ref", listOf(s))
    }

    /**
     * 经 in_hi 通道（trackLater）上报 rf 事件
     */
    fun reportRf(id: Int, idDescription: String?){
        // idDescription may be null, and it is kept as a null element in the list. It is sent
        // through trackLater, unlike reportRs.
        reportInHiAsync("rf", listOf(id.toString(), idDescription))
    }


    /**
     * 经 in_hi 通道上报 rs 事件
     */
    fun reportRs(value: String, valueA: String?){
        reportInHi("rs", listOf(value, valueA))
    }

    /**
     * 经 in_hi 通道上报 a 事件，带三个参数
     */
    fun reportTriple(valueA:String, valueB: String,valueC: String){
        reportInHi("a",listOf(valueA,valueB,valueC))
    }

    /**
     * 上报 rv_c 事件
     */
    fun reportRvC(a:Float,b:Float,c:Int,d:Int){
        reportOthers("rv_c",listOf(a.toString(),b.toString(),c.toString(),d.toString()))
    }

    /**
     * 上报 syh 事件（c 与 g 两个标记为真时记为 "0"）
     */
    fun reportSyh(a:Float,b:Int,c:Boolean,d:Boolean,e:Boolean,f:Boolean,g:Boolean,h:Boolean){
        // The flags c and g are inverted: true gives "0", while the other flags give "1" for true.
        // With every flag true the tail is "0","1","1","1","0","1".
        reportOthers("syh", listOf(a.toString(),b.toString(),
            if(c)"0" else "1",if(d)"1" else "0",if(e)"1" else "0",
            if(f)"1" else "0",if(g)"0" else "1",if(h)"1" else "0"))
    }

    /**
     * 上报 cap 事件
     */
    fun reportCap(a:Boolean,b:Boolean,c:Boolean,d:Boolean,e:Boolean,f:Int){
        reportOthers("cap",listOf(if(a)"1" else "0",
            if(b)"1" else "0",if(c)"1" else "0",if(d)"1" else "0",if(e)"1" else "0", f.toString()))
    }

    /**
     * 上报 lc_f 事件
     */
    fun reportLcF(value: String, value2: String, flag: Boolean, number: Long) {
        reportOthers("lc_f", listOf(value, value2, if (flag) "1" else "0", number.toString()))
    }

    // ==================== 内部工具方法 ====================

    /**
     * 经 in_hi 通道（StatClient.trackNow）上报
     * @param eventType 事件类型（如 "rs"）
     * @param value 事件参数
     */
    fun reportInHi(eventType: String?, value: List<String?>?) {
        try {
            SdkLogger.debug("report:" + eventType + "  " + value)
            StatClient.trackNow("in_hi", eventType, value)
        } catch (fail: Throwable) {
            SdkLogger.error(fail)
        }
    }

    /**
     * 经 in_hi 通道（StatClient.trackLater）上报
     * @param eventType 事件类型（如 "rf"）
     * @param value 事件参数
     */
    fun reportInHiAsync(eventType: String?, value: List<String?>?) {
        try {
            SdkLogger.debug("report:" + eventType + "  " + value)
            StatClient.trackLater("in_hi", eventType, value)
        } catch (fail: Throwable) {
            SdkLogger.error(fail)
        }
    }

    /**
     * 经 otsc 通道（StatClient.trackNow）上报
     * @param eventType 事件类型
     * @param value 事件参数
     */
    fun reportOthers(eventType: String?, value: List<String?>?) {
        // Any Throwable from logging or from StatClient is logged and swallowed, so a failed
        // report never reaches the caller.
        try {
            SdkLogger.debug("report others:" + eventType + "  " + value)
            // Every reportXxx method without its own channel ends here. The channel is always
            // "otsc", and the event name goes in as the second argument.
            StatClient.trackNow("otsc", eventType, value)
        } catch (fail: Throwable) {
            SdkLogger.error(fail)
        }
    }

    /**
     * 在 LauncherHandler 的 Handler 上延迟 5 秒发送事件
     * @param eventType 事件类型（如 "b_init", "l_init"）
     * @param value 事件参数
     */
    fun postDelayedReport(eventType: String?, value: List<String?>?) {
        try {
            SdkLogger.debug("report DelayTime:" + eventType + "  " + value)
            // The task runs on LauncherHandler's handler 5000 ms after posting. The lambda holds
            // the same list reference, so changes made to a mutable list in that time are what
            // gets sent.
            LauncherHandler.getHandler().postDelayed({ sendDelayedEvent(eventType, value) }, 5000L)
        } catch (fail: Throwable) {
            SdkLogger.error(fail)
        }
    }

    /**
     * 发送延迟事件（由 postDelayedReport 投递的任务调用）
     * @param eventType 事件类型
     * @param value 事件参数
     */
    private fun sendDelayedEvent(eventType: String?, value: List<String?>?) {
        // This has no try/catch of its own, unlike the methods above, and it runs later on the
        // handler's thread.
        StatClient.trackEvent(eventType, value)
    }

    /**
     * 向列表追加各项状态后发送事件 "a"
     * @param mediaList 调用方已填入的参数列表
     */
    fun appendDeviceInfo(mediaList: MutableList<String>) {
        try {
            // Eight fields are appended in this fixed order after the caller's own entries. For
            // example, a list holding two entries is sent with ten. The empty strings still take
            // their slots, so later fields keep their positions.
            mediaList.add(if (InformationCenter.isActivated()) "1" else "2")
            mediaList.add(if (ConfigManager.getConfig().isEnabled()) "1" else "0")
            mediaList.add("")
            mediaList.add("")
            mediaList.add(if (AppStatus.isReady()) "0" else "1")
            mediaList.add("")
            mediaList.add("")
            mediaList.add(ClientInfo.getValue())
            // The caller's list is changed in place and passed on as it is. After this call it
            // holds the eight extra entries.
            StatClient.trackEvent("a", mediaList)
        } catch (fail: Throwable) {
            SdkLogger.error(fail)
        }
    }
}
