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

    /** The reported events, as their request data, oldest first. */
    val events: MutableList<JsonObject> = java.util.Collections.synchronizedList(mutableListOf())

    /** The ids of the tasks the user finished. */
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
        "ciCommon/task/bddTask/finishTask" -> {
            val taskId = runCatching { request.get("taskId").asInt }.getOrNull()
            when {
                taskId == null -> mapOf("code" to 1, "msg" to "no taskId")
                !finishedTasks.add(taskId) -> mapOf("code" to 2, "msg" to "task $taskId already finished")
                else -> ok(mapOf("taskId" to taskId))
            }
        }
        else -> mapOf("code" to 404, "msg" to "no such path: $path")
    }

    private fun ok(data: Any?) = mapOf("code" to 0, "msg" to "", "data" to data)
}
