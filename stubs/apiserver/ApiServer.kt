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

    /** The notices sent, by notify id: their coins, until claimed. */
    val notifyCoins: MutableMap<Int, Int> = java.util.concurrent.ConcurrentHashMap()

    /** The coins the user has claimed. */
    @Volatile
    var coins = 0

    /** The push ids the app sent, by key (VIVO_CID ...). */
    val cids: MutableMap<String, String> = java.util.concurrent.ConcurrentHashMap()

    /** The step count the app sent last. */
    @Volatile
    var steps = 0L

    /** The token given last; null before the first. */
    @Volatile
    var token: String? = null

    @Volatile
    var jgSwitch = true

    /** The home-screen shortcuts offered on uninstall. */
    val shortCuts = mutableListOf(mapOf("id" to 1, "name" to "领金币", "url" to "/module_task/active"))

    /** Today's almanac and activity icons. */
    val calendar = mutableMapOf<String, Any>(
        "yellow_calendar" to mapOf("should" to "出行 运动", "avoid" to "熬夜"),
        "icon_conf" to listOf(mapOf("icon_url" to "", "text" to "走路赚金币", "button_text" to "去走路", "target_url" to "/module_walk/index"))
    )

    /** The weather the server knows, by city. */
    val weather = mutableMapOf<String, Any>(
        "北京" to mapOf("city" to "北京", "day" to listOf(mapOf("weather_date" to "today", "day_weather" to "晴", "max_temperature" to 20)),
            "hour" to listOf(mapOf("weather_hour" to "08:00", "weather" to "晴", "temperature" to 12)))
    )

    /** The signed-in users, by uid. */
    val users: MutableMap<String, MutableMap<String, Any?>> = java.util.concurrent.ConcurrentHashMap()

    /** The reported events, as their request data, oldest first. */
    val events: MutableList<JsonObject> = java.util.Collections.synchronizedList(mutableListOf())

    private val server: HttpServer by lazy {
        HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val body = exchange.requestBody.bufferedReader().readText()
                val request = if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject
                val path = exchange.requestURI.path.trim('/')
                println("== server: $path $body")
                val answer = answer(path, request)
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
        "app/time" -> ok(mapOf("time" to System.currentTimeMillis()))
        "user/token" -> ok(mapOf("token" to java.util.UUID.randomUUID().toString().also { token = it }))
        "share/qrcode" -> ok(mapOf("url" to "https://h5.app.example/invite?code=" + (token ?: "guest").take(8)))
        "app/jgSwitch" -> ok(jgSwitch)
        "app/yellowCalendar" -> ok(calendar)
        "weather/dayHour" -> weather[request.text("city")]?.let { ok(it) } ?: fail("no weather for " + request.text("city"))
        "uninstall_item/info" -> ok(shortCuts)
        "user/cid" -> {
            request.entrySet().filter { !it.value.isJsonNull && it.value.asString.isNotEmpty() }.forEach { cids[it.key] = it.value.asString }
            ok(null)
        }
        "walk/step/init" -> {
            steps = request.get("step")?.asLong ?: 0
            ok(null)
        }
        "notify/coin" -> notifyCoins.remove(request.get("notify_id")?.asInt)?.let {
            coins += it
            ok(mapOf("coin" to it))
        } ?: fail("notice already claimed")
        "user/login" -> {
            val uid = request.text("uid")
            val user = mutableMapOf<String, Any?>("uid" to uid, "user_name" to request.text("name"), "head_img" to "", "member" to 1)
            users[uid] = user
            ok(user)
        }
        else -> mapOf("code" to 404, "msg" to "no such path: $path")
    }

    private fun ok(data: Any?) = mapOf("code" to 0, "msg" to "", "data" to data)

    private fun fail(msg: String) = mapOf("code" to 1, "msg" to msg)

    private fun JsonObject.text(key: String) = get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""
}
