// Stand-in for the app's API server, which can't be had here: the JDK's HttpServer on 127.0.0.1
// answers the paths the app posts to from a small in-memory state and the request's values.
package apiserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

object ApiServer {
    private val gson = Gson()

    /** 1 while the app is in review. */
    @Volatile
    var reviewState = 0

    /** The bottom tabs, in order: title and route. */
    val navTabs = mutableListOf(
        mapOf("name" to "走路", "path" to "/module_walk/index"),
        mapOf("name" to "资讯", "path" to "/module_news/index"),
        mapOf("name" to "任务", "path" to "/module_task/active"),
        mapOf("name" to "我的", "path" to "/module_mine/index")
    )

    /** The user's coin total. */
    @Volatile
    var coinTotal = 100

    /** The walk page's floating coins by position, and its floating red packets. */
    val coins = java.util.Collections.synchronizedList(mutableListOf(18, 25, 12, 30))
    val floatRedPackages = java.util.Collections.synchronizedList(mutableListOf(50))

    /** The walk page's campaign bubbles: url, url_type (1: an app route), campaign_id. */
    val activityBubbles = java.util.Collections.synchronizedList(mutableListOf<Map<String, Any?>>(
        mapOf("url" to "/module_task/page?url=https://h5.app.example/campaign", "url_type" to 1, "campaign_id" to "c1")
    ))

    /** The task list: coin, newcomer (the newcomer task pays its coin in the newcomer dialog). */
    val tasks = java.util.Collections.synchronizedList(mutableListOf<Map<String, Any?>>())

    /** The strategy dialogs the walk page shows: title, content. */
    val strategyDialogs = java.util.Collections.synchronizedList(mutableListOf<Map<String, Any?>>())

    /** The step saves the app sent ("step", "newStep"), oldest first. */
    val savedSteps: MutableList<JsonObject> = java.util.Collections.synchronizedList(mutableListOf())

    /** The steps already exchanged for coins, at 100 steps a coin. */
    @Volatile
    var exchangedSteps = 0

    /** The reported events, as their request data, oldest first. */
    val events: MutableList<JsonObject> = java.util.Collections.synchronizedList(mutableListOf())

    private val server: HttpServer by lazy {
        HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val body = exchange.requestBody.bufferedReader().readText()
                val request = if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject
                val answer = answer(exchange.requestURI.path.trim('/'), request)
                val bytes = gson.toJson(answer).toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(if (answer["code"] == 404) 404 else 200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            start()
        }
    }

    /** Starts the server once and points the app's base URL at it. */
    fun start(): String {
        val url = "http://127.0.0.1:${server.address.port}/"
        System.setProperty("app.api_url", url)
        return url
    }

    private fun answer(path: String, request: JsonObject): Map<String, Any?> = when (path) {
        "app/navTabs" -> ok(navTabs)
        "app/reviewState" -> ok(mapOf("state" to reviewState))
        "report/event" -> {
            events.add(request)
            ok(null)
        }
        "walk/getRandomCi/getCiList" -> ok(coins.map { mapOf("coin" to it) })
        "walk/getRandomCi/addCi" -> payCoin(coins, request["position"].asInt, if (request["add_double"]?.asInt == 1) 2 else 1)
        "walk/floatRedPackage/getUserFloatRedPackage" -> ok(mapOf("list" to floatRedPackages.map { mapOf("coin" to it) }))
        "walk/floatRedPackage/addCi" -> payCoin(floatRedPackages, request["position"].asInt, 1)
        "walk/activityBubble/getActivityBubble" -> ok(activityBubbles)
        "ciCommon/task/bddTask/getTasks" -> ok(tasks)
        "walk/strategy_dialog/get_list" -> ok(strategyDialogs)
        "walk/userStep/saveStep" -> {
            savedSteps.add(request)
            ok(null)
        }
        "walk/step/getReceivedCi" -> ok(mapOf("coin" to ((lastStep() - exchangedSteps) / 100).coerceAtLeast(0)))
        "walk/step/exchange" -> {
            val coin = ((request["step"].asInt - exchangedSteps) / 100).coerceAtLeast(0)
            if (coin == 0) {
                mapOf("code" to 0, "msg" to "步数不足，再走走吧", "data" to emptyList<Any>())
            } else {
                exchangedSteps += coin * 100
                coinTotal += coin
                mapOf("code" to 0, "msg" to "+$coin 金币，共 $coinTotal", "data" to mapOf("coin" to coin))
            }
        }
        else -> mapOf("code" to 404, "msg" to "no such path: $path")
    }

    /** Pays the coin at [position] of [list] (times [times]) and takes it off the list. */
    private fun payCoin(list: MutableList<Int>, position: Int, times: Int): Map<String, Any?> = synchronized(list) {
        if (position !in list.indices) return mapOf("code" to 1, "msg" to "金币已领取", "data" to null)
        val coin = list.removeAt(position) * times
        coinTotal += coin
        mapOf("code" to 0, "msg" to "+$coin 金币，共 $coinTotal", "data" to mapOf("errorCode" to 0, "coin" to coin))
    }

    private fun lastStep() = savedSteps.lastOrNull()?.get("newStep")?.asInt ?: 0

    private fun ok(data: Any?) = mapOf("code" to 0, "msg" to "", "data" to data)
}
