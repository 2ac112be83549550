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
        mapOf("name" to "任务", "path" to "/module_task/active?url=https://h5.app.example/active&no_bar=true"),
        mapOf("name" to "我的", "path" to "/module_mine/index")
    )

    /** The reported events, as their request data, oldest first. */
    val events: MutableList<JsonObject> = java.util.Collections.synchronizedList(mutableListOf())

    /** The user's coin balance. */
    @Volatile
    var coins = 0

    /** The task ids the user has finished. */
    val finishedTasks: MutableSet<Int> = java.util.Collections.synchronizedSet(mutableSetOf())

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
        "ciCommon/plane/win", "ciCommon/jump/win", "ciCommon/fankuai/win",
        "ciCommon/plane/d_view", "ciCommon/jump/d_view", "ciCommon/fankuai/d_view" -> gameCoins(request)
        "shareQrcode/getData" -> ok(mapOf(
            "id" to 1, "channel" to "b00022", "status" to 1, "version" to "1", "created_at" to "2026-01-01 00:00:00",
            "updated_at" to "2026-01-01 00:00:00", "bg_img" to "${start()}img/share_bg.png",
            "logo_img" to "${start()}img/share_logo.png", "domain" to "https://h5.app.example"
        ))
        "ciCommon/task/bddTask/finishTask" -> {
            val taskId = request["taskId"]?.asInt
            when {
                taskId == null -> fail("taskId is missing")
                !finishedTasks.add(taskId) -> fail("task $taskId is already finished")
                else -> ok(mapOf("taskId" to taskId))
            }
        }
        else -> mapOf("code" to 404, "msg" to "no such path: $path")
    }

    /** A game level's reward: 10 coins a level, the same again for the video's double. */
    private fun gameCoins(request: JsonObject): Map<String, Any?> {
        val level = request["level"]?.asInt ?: return fail("level is missing")
        if (level < 1) return fail("no such level: $level")
        coins += level * 10
        return ok(mapOf("coin" to level * 10, "total_coin" to coins))
    }

    private fun fail(msg: String) = mapOf("code" to 1, "msg" to msg, "data" to null)

    private fun ok(data: Any?) = mapOf("code" to 0, "msg" to "", "data" to data)
}
