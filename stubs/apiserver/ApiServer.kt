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

    /**
     * The news, newest first: title, source, url, images and channel; an item with an "ad_id"
     * is an ad slot (an empty id: a slot the ad service has no ad for).
     */
    val news = mutableListOf<Map<String, Any?>>(
        mapOf("title" to "城市步道上新：周末走一走", "source" to "健康日报", "url" to "https://news.example/1.html",
            "content_img_list" to listOf("news/img/1.jpg")),
        mapOf("title" to "每天一万步，身体会有哪些变化", "source" to "运动周刊", "url" to "https://news.example/2.html",
            "content_img_list" to listOf("news/img/2a.jpg", "news/img/2b.jpg", "news/img/2c.jpg")),
        mapOf("ad_id" to "news_feed_1"),
        mapOf("title" to "秋季徒步，这些装备要备好", "source" to "户外生活", "url" to "https://news.example/3.html",
            "content_img_list" to listOf("news/img/3.jpg"))
    )

    /** The default texts of the search box. */
    val searchTexts = mutableListOf("走路赚金币", "今日步数排行", "附近的步道")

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
        "news/getNewsList" -> {
            // Ten items a page, of the asked channel (items without one are channel 0).
            val channel = request["channel"]?.asInt ?: 0
            val page = request["page"]?.asInt ?: 0
            val items = news.filter { (it["channel"] ?: 0) == channel }.drop(page * 10).take(10)
            // Image paths are on this server.
            ok(mapOf("list" to items.map { item ->
                (item["content_img_list"] as? List<*>)?.let { images ->
                    item + ("content_img_list" to images.map { "http://127.0.0.1:${server.address.port}/$it" })
                } ?: item
            }))
        }
        "search/default/list" -> ok(mapOf("searchDefaultList" to searchTexts))
        "report/event" -> {
            events.add(request)
            ok(null)
        }
        else -> mapOf("code" to 404, "msg" to "no such path: $path")
    }

    private fun ok(data: Any?) = mapOf("code" to 0, "msg" to "", "data" to data)
}
