@file:JvmName("ConfigsKt")

package configs

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.JsonParser
import com.zm.common.Kue
import com.zm.common.repository.http.okhttp.HttpResponse
import com.zm.common.repository.http.okhttp.KueOkHttp
import com.zm.common.router.KueRouter
import service.OnBottomNavigationSelected

/**
 * Every getSp call opens this same preferences file.
 */
private const val SP_NAME = "kue_config"

/** The route of the app's first page: the home page, or the review pages. */
var APP_MAIN = "/app/index"

/**
 * One client for the whole app, made on first use.
 */
private val http by lazy { KueOkHttp(Constants.API_URL) }

fun Kue.getSp(): SharedPreferences = app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

val Kue.sp: SharedPreferences
    /**
     * The JvmName keeps this getter's Java signature from clashing with getSp().
     */
    @JvmName("spOfKue") get() = getSp()

@JvmName("spOf")
fun getSp(kue: Kue) = kue.getSp()

fun Kue.getHttp(): KueOkHttp = http

@JvmName("httpOf")
fun getHttp(kue: Kue) = kue.getHttp()

/** The answer's "code": 0 when the server did the work. */
fun HttpResponse.getErrorCode(): Int? = try {
    // A missing code, a code that isn't a number, a body that isn't an object, or a parse failure
    // all give null.
    JsonParser.parseString(data).asJsonObject.get("code")?.asInt
} catch (e: Exception) {
    null
}

@JvmName("errorCodeOf")
fun getErrorCode(response: HttpResponse) = response.getErrorCode()

/** The answer's "msg": what the server says went wrong. */
fun HttpResponse.getErrorMessage(): String? = try {
    JsonParser.parseString(data).asJsonObject.get("msg")?.asString
} catch (e: Exception) {
    null
}

@JvmName("errorMessageOf")
fun getErrorMessage(response: HttpResponse) = response.getErrorMessage()

/** The answer's "data" as a list of [clazz]. */
fun <T> HttpResponse.getArray(clazz: Class<T>): List<T>? = try {
    // null when data is missing or not an array, or when any element fails to convert, so a
    // partial list is never returned.
    JsonParser.parseString(data).asJsonObject.getAsJsonArray("data")?.map { Constants.gson.fromJson(it, clazz) }
} catch (e: Exception) {
    null
}

@JvmName("arrayOf")
fun <T> getArray(response: HttpResponse, clazz: Class<T>) = response.getArray(clazz)

/** The answer's "data" as a [clazz]. */
fun <T> HttpResponse.get(clazz: Class<T>): T? = try {
    Constants.gson.fromJson(JsonParser.parseString(data).asJsonObject.get("data"), clazz)
} catch (e: Exception) {
    null
}

@JvmName("objectOf")
fun <T> get(response: HttpResponse, clazz: Class<T>) = response.get(clazz)

/** Opens a pushed link: a bottom tab's path switches to that tab, any other link opens its page. */
fun OnBottomNavigationSelected.pushJumpRouterByUrl(url: String) {
    // Any url ending in /index counts as a tab path, whatever comes before it.
    if (url.endsWith("/index")) switchFragment(url) else KueRouter.pushUri(url)
}
