// Stand-in for the WeChat app and its open SDK (a sign-in and share service not on this machine): keeps each
// request the app hands to WeChat, in order, so a run can read what was sent.
package wechat

object WeChat {
    /** The requests handed over: their kind and values. */
    val requests: MutableList<Pair<String, Map<String, Any?>>> = java.util.Collections.synchronizedList(mutableListOf())

    /** Opens the mini program [appId] at [path]; true when WeChat took the request. */
    fun launchMiniProgram(appId: String, path: String): Boolean {
        requests.add("miniProgram" to mapOf("appId" to appId, "path" to path))
        return true
    }
}
