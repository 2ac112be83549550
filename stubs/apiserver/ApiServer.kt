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

    /** The walk page's floating coins by position (paid into coins), and its floating red packets. */
    val floatCoins = java.util.Collections.synchronizedList(mutableListOf(18, 25, 12, 30))
    val floatRedPackages = java.util.Collections.synchronizedList(mutableListOf(50))

    /** The walk page's campaign bubbles: url, url_type (1: an app route), campaign_id. */
    val activityBubbles = java.util.Collections.synchronizedList(mutableListOf<Map<String, Any?>>(
        mapOf("url" to "/module_task/page?url=https://h5.app.example/campaign", "url_type" to 1, "campaign_id" to "c1")
    ))

    /**
     * The walk page's campaigns, in the banner and in the list: img, link, campaign_id. A link with
     * type=1 opens the app of its package at its wake URL ("a"), or downloads it from the link;
     * img and link paths under activity/ are this server's (a .apk there is a small file).
     */
    val activityBanners = java.util.Collections.synchronizedList(mutableListOf<Map<String, Any?>>(
        mapOf("img" to "activity/b1.png", "link" to "https://h5.app.example/campaign2", "campaign_id" to "c31"),
        mapOf("img" to "activity/b2.png", "link" to "activity/game.apk?type=1&package=com.example.game&a=game%3A%2F%2Fopen&campaignId=c32", "campaign_id" to "c32")
    ))
    val activities = java.util.Collections.synchronizedList(mutableListOf<Map<String, Any?>>(
        mapOf("img" to "activity/l1.png", "link" to "activity/game.apk?type=1&package=com.example.game&a=game%3A%2F%2Fopen&campaignId=c33", "campaign_id" to "c33"),
        mapOf("img" to "activity/l2.png", "link" to "activity/run.apk?type=1&package=com.example.run&campaignId=c34", "campaign_id" to "c34"),
        mapOf("img" to "activity/l3.png", "link" to "", "campaign_id" to "c35")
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

    /** The remote config the app reads (`app/remoteConfig`): the customer service's phone. */
    val remoteConfig: MutableMap<String, String> = java.util.concurrent.ConcurrentHashMap(mapOf("service_phone" to "4008200000"))

    /** The QQ number users are told to contact. */
    @Volatile
    var contactQq = "123456789"

    /** The signed-in users, by uid. */
    val users: MutableMap<String, MutableMap<String, Any?>> = java.util.concurrent.ConcurrentHashMap()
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
    /** A walker on the walking rank list: name, avatar colour and today's steps. */
    class Walker(val nickname: String, val color: Int, var step: Long)

    /** Today's walkers on the rank list. */
    val walkers: MutableList<Walker> = java.util.Collections.synchronizedList(mutableListOf(
        Walker("晨跑小王", 0xFFE53935.toInt(), 12860), Walker("快乐走走", 0xFF1E88E5.toInt(), 10320),
        Walker("健步如飞", 0xFF43A047.toInt(), 9050), Walker("阿杰", 0xFF8E24AA.toInt(), 7400),
        Walker("小美", 0xFFFB8C00.toInt(), 5210)
    ))

    /** The user's walk records, one a day: date, duration (s), kilometres, calories and times. */
    val records: MutableList<MutableMap<String, Any?>> = java.util.Collections.synchronizedList(mutableListOf(
        record(1, day(-2), "2480", "4.46", "178.5"), record(2, day(-1), "1520", "2.74", "109.4")
    ))

    /** The reported events, as their request data, oldest first. */
    val events: MutableList<JsonObject> = java.util.concurrent.CopyOnWriteArrayList()

    /** The ids of the tasks the user finished. */
    val finishedTasks: MutableSet<Int> = java.util.Collections.synchronizedSet(mutableSetOf())

    /** The device maps the detection reports carried, decrypted, oldest first. */
    val devices: MutableList<JsonObject> = java.util.Collections.synchronizedList(mutableListOf())

    /** Android IDs whose detection reports the server refuses. */
    val blockedDevices: MutableSet<String> = java.util.Collections.synchronizedSet(mutableSetOf())

    /** The id the server gave each reporting device, by its Android ID and install ID. */
    private val deviceIds = java.util.concurrent.ConcurrentHashMap<String, String>()

    /** The detection errors the app uploaded (requestCode, code, msg). */
    val detectionErrors: MutableList<JsonObject> = java.util.Collections.synchronizedList(mutableListOf())

    /** The stats events, each with its channel (null outside one), event and params, oldest first. */
    val stats: MutableList<JsonObject> = java.util.Collections.synchronizedList(mutableListOf())

    /** When set, the server drops every request unanswered, as an unreachable one would. */
    @Volatile
    var down = false

    private val server: HttpServer by lazy {
        HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // Images by file name: an avatar by its number, a news or share picture by its name.
            mapOf<String, (String) -> ByteArray>(
                "/avatar/" to { name -> avatar(name.substringBefore('.').toIntOrNull() ?: 0) },
                "/news/img/" to ::newsImage,
                "/img/" to ::shareImage
            ).forEach { (prefix, image) ->
                createContext(prefix) { exchange ->
                    val png = image(exchange.requestURI.path.substringAfterLast('/'))
                    exchange.responseHeaders.add("Content-Type", "image/png")
                    exchange.sendResponseHeaders(200, png.size.toLong())
                    exchange.responseBody.use { it.write(png) }
                }
            }
            createContext("/activity/") { exchange ->
                val name = exchange.requestURI.path.substringAfterLast('/')
                println("== server: activity/$name")
                val bytes = if (name.endsWith(".apk")) "stand-in APK $name".toByteArray() else newsImage(name)
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            createContext("/") { exchange ->
                if (down) return@createContext exchange.close()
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
        "news/getNewsList" -> {
            // Ten items a page, of the asked channel (items without one are channel 0).
            val channel = request["channel"]?.asInt ?: 0
            val page = request["page"]?.asInt ?: 0
            val items = news.filter { (it["channel"] ?: 0) == channel }.drop(page * 10).take(10)
            // Image paths are on this server (news/img/ answers them).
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
        "walk/getRandomCi/getCiList" -> ok(floatCoins.map { mapOf("coin" to it) })
        "walk/getRandomCi/addCi" -> payCoin(floatCoins, request["position"].asInt, if (request["add_double"]?.asInt == 1) 2 else 1)
        "walk/floatRedPackage/getUserFloatRedPackage" -> ok(mapOf("list" to floatRedPackages.map { mapOf("coin" to it) }))
        "walk/floatRedPackage/addCi" -> payCoin(floatRedPackages, request["position"].asInt, 1)
        "walk/activityBubble/getActivityBubble" -> ok(activityBubbles)
        "common/homePage/getNewActivityList" -> ok(mapOf("banner" to activityBanners.map(::onServer), "list" to activities.map(::onServer)))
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
                coins += coin
                mapOf("code" to 0, "msg" to "+$coin 金币，共 $coins", "data" to mapOf("coin" to coin))
            }
        }
        "ciCommon/plane/win", "ciCommon/jump/win", "ciCommon/fankuai/win",
        "ciCommon/plane/d_view", "ciCommon/jump/d_view", "ciCommon/fankuai/d_view" -> gameCoins(request)
        "shareQrcode/getData" -> ok(mapOf(
            "id" to 1, "channel" to "b00022", "status" to 1, "version" to "1", "created_at" to "2026-01-01 00:00:00",
            "updated_at" to "2026-01-01 00:00:00", "bg_img" to "${start()}img/share_bg.png",
            "logo_img" to "${start()}img/share_logo.png", "domain" to "https://h5.app.example"
        ))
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
            // A new user gets an invite code of their own; signing in again keeps it.
            val code = users[uid]?.get("invite_code") ?: java.util.UUID.randomUUID().toString().take(8).uppercase()
            val user = mutableMapOf<String, Any?>("uid" to uid, "user_name" to request.text("name"), "head_img" to "", "member" to 1, "invite_code" to code)
            users[uid] = user
            ok(user)
        }
        "user/delete" -> users.remove(request.text("uid"))?.let {
            ok(it + mapOf("member" to 0, "isDelete" to true, "need_bind_phone" to false))
        } ?: fail("no such user")
        "app/contact" -> ok(mapOf("qq" to contactQq))
        "app/remoteConfig" -> ok(remoteConfig)
        "ciCommon/task/bddTask/finishTask" -> {
            val taskId = runCatching { request.get("taskId").asInt }.getOrNull()
            when {
                taskId == null -> mapOf("code" to 1, "msg" to "no taskId")
                !finishedTasks.add(taskId) -> mapOf("code" to 2, "msg" to "task $taskId already finished")
                else -> ok(mapOf("taskId" to taskId))
            }
        }
        "detection/report" -> detectionReport(request["payload"].asString)
        "detection/error" -> {
            detectionErrors.add(request)
            ok(null)
        }
        "stat/track" -> {
            request.getAsJsonArray("events").forEach { stats.add(it.asJsonObject) }
            ok(null)
        }
        "walk/huawei/rankList" -> ok(synchronized(walkers) { walkers.sortedByDescending { it.step } }.mapIndexed { i, w ->
            mapOf("headimgurl" to "http://127.0.0.1:${server.address.port}/avatar/${walkers.indexOf(w)}.png",
                "nickname" to w.nickname, "step" to w.step, "rank" to i + 1)
        })
        "walk/huawei/recordList" -> ok(synchronized(records) { records.sortedByDescending { it["date"] as String } })
        "walk/huawei/addRecord" -> ok(addRecord(request))
        else -> mapOf("code" to 404, "msg" to "no such path: $path")
    }

    /** Reads a device report (RC4, keyed with its length in decimal) and gives the device its id, unless it is blocked. */
    private fun detectionReport(payload: String): Map<String, Any?> {
        val bytes = java.util.Base64.getDecoder().decode(payload)
        val device = try {
            JsonParser.parseString(String(rc4(bytes, bytes.size.toString().toByteArray()))).asJsonObject
        } catch (e: Exception) {
            return mapOf("code" to 400, "msg" to "unreadable report")
        }
        devices.add(device)
        val androidId = device["E4C4"]?.asString.orEmpty()
        if (androidId in blockedDevices) return mapOf("code" to 403, "msg" to "device blocked")
        val id = deviceIds.getOrPut(androidId + "/" + device["0FBF"]?.asString) { "d" + (deviceIds.size + 1) }
        return ok(mapOf("appId" to id))
    }

    private fun rc4(data: ByteArray, key: ByteArray): ByteArray {
        val s = IntArray(256) { it }
        var j = 0
        for (i in 0..255) {
            j = (j + s[i] + (key[i % key.size].toInt() and 0xff)) and 0xff
            s[i] = s[j].also { s[j] = s[i] }
        }
        var x = 0
        var y = 0
        return ByteArray(data.size) {
            x = (x + 1) and 0xff
            y = (y + s[x]) and 0xff
            s[x] = s[y].also { s[y] = s[x] }
            (data[it].toInt() xor s[(s[x] + s[y]) and 0xff]).toByte()
        }
    }

    /** Today's record takes the request's figures; the answer ranks the user among today's walkers. */
    private fun addRecord(request: JsonObject): Map<String, Any?> = synchronized(records) {
        val date = request["date"].asString
        val record = records.find { it["date"] == date } ?: record(records.size + 1, date, "0", "0", "0").also { records.add(it) }
        record["duration"] = request["duration"].asString
        record["kilometres"] = request["kilometres"].asString
        record["calories"] = request["calories"].asString
        record["updated_at"] = now()
        // The app sends duration as steps / 2.7: the steps back from it are what the walkers are ranked by.
        val steps = request["duration"].asDouble * 2.7
        mapOf("id" to record["id"].toString(), "name" to date, "ranging" to 1 + walkers.count { it.step > steps })
    }

    private fun record(id: Int, date: String, duration: String, km: String, kcal: String): MutableMap<String, Any?> = mutableMapOf(
        "id" to id, "uid" to 1, "date" to date, "duration" to duration, "kilometres" to km, "calories" to kcal,
        "created_at" to now(), "updated_at" to now()
    )

    private fun day(offset: Int) = java.text.SimpleDateFormat("yyyy-MM-dd").format(java.util.Date(System.currentTimeMillis() + offset * 86_400_000L))

    private fun now() = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(java.util.Date())

    /** A walker's avatar: a 64 px disc in their colour. */
    private fun avatar(index: Int): ByteArray {
        val image = java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_ARGB)
        image.createGraphics().apply {
            color = java.awt.Color(walkers.getOrNull(index)?.color ?: 0xFF9E9E9E.toInt(), true)
            fillOval(0, 0, 64, 64)
            dispose()
        }
        return java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }.toByteArray()
    }

    /** A news image: a 160x100 px block in a colour of its name. */
    private fun newsImage(name: String): ByteArray {
        val image = java.awt.image.BufferedImage(160, 100, java.awt.image.BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = java.awt.Color.getHSBColor(Math.floorMod(name.hashCode(), 97) / 97f, 0.5f, 0.85f)
            fillRect(0, 0, 160, 100)
            dispose()
        }
        return java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }.toByteArray()
    }

    /** A campaign with its activity/ paths as this server's URLs. */
    private fun onServer(item: Map<String, Any?>) = item.mapValues { (_, v) ->
        if (v is String && v.startsWith("activity/")) "http://127.0.0.1:${server.address.port}/$v" else v
    }

    /** Pays the coin at [position] of [list] (times [times]) and takes it off the list. */
    private fun payCoin(list: MutableList<Int>, position: Int, times: Int): Map<String, Any?> = synchronized(list) {
        if (position !in list.indices) return mapOf("code" to 1, "msg" to "金币已领取", "data" to null)
        val coin = list.removeAt(position) * times
        coins += coin
        mapOf("code" to 0, "msg" to "+$coin 金币，共 $coins", "data" to mapOf("errorCode" to 0, "coin" to coin))
    }

    private fun lastStep() = savedSteps.lastOrNull()?.get("newStep")?.asInt ?: 0

    /** The invite poster's pictures: share_logo.png a 64 px orange square, any other a 360x640 px blue background. */
    private fun shareImage(name: String): ByteArray {
        val logo = name == "share_logo.png"
        val image = java.awt.image.BufferedImage(if (logo) 64 else 360, if (logo) 64 else 640, java.awt.image.BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = if (logo) java.awt.Color(0xFB8C00) else java.awt.Color(0x1E88E5)
            fillRect(0, 0, image.width, image.height)
            dispose()
        }
        return java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }.toByteArray()
    }

    /** A game level's reward: 10 coins a level, the same again for the video's double. */
    private fun gameCoins(request: JsonObject): Map<String, Any?> {
        val level = request["level"]?.asInt ?: return fail("level is missing")
        if (level < 1) return fail("no such level: $level")
        coins += level * 10
        return ok(mapOf("coin" to level * 10, "total_coin" to coins))
    }

    private fun ok(data: Any?) = mapOf("code" to 0, "msg" to "", "data" to data)

    private fun fail(msg: String) = mapOf("code" to 1, "msg" to msg)

    private fun JsonObject.text(key: String) = get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""
}
