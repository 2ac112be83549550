package com.zm.common.repository.http.okhttp

import com.google.gson.Gson
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException

/** A server's answer: its HTTP status and its body text. */
class HttpResponse(val code: Int, val data: String?)

/**
 * The app's HTTP client: posts a request's data as JSON to a path under [baseUrl]. A request
 * with synch = true runs on the calling thread and its response is returned; any other is sent
 * in the background. Either way then { } gets the response and catch_ { } the failure.
 */
class KueOkHttp(private val baseUrl: String) {
    /**
     * Filled by the block passed to post or get. A request with no then or catch_ gets no
     * callback.
     */
    class RequestWrapper {
        var url: String = ""
        var data: Map<*, *>? = null
        var synch: Boolean = false
        internal var success: ((HttpResponse) -> Unit)? = null
        internal var failure: ((Throwable) -> Unit)? = null

        fun then(block: (HttpResponse) -> Unit) {
            success = block
        }

        fun catch_(block: (Throwable) -> Unit) {
            failure = block
        }

        /** The same as catch_, for callers that write it catch { }. */
        fun catch(block: (Throwable) -> Unit) = catch_(block)

        /** Setter forms, for callers that write setUrl(...) and setSynch(...). */
        @JvmName("urlTo")
        fun setUrl(value: String) {
            url = value
        }

        @JvmName("synchTo")
        fun setSynch(value: Boolean) {
            synch = value
        }
    }

    private val client = OkHttpClient()
    private val gson = Gson()

    fun post(block: RequestWrapper.() -> Unit): HttpResponse? {
        val wrapper = RequestWrapper().apply(block)
        // Null data is sent as an empty JSON object, {}.
        val body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), gson.toJson(wrapper.data ?: emptyMap<String, Any>()))
        return send(wrapper, Request.Builder().url(baseUrl.trimEnd('/') + "/" + wrapper.url.trimStart('/')).post(body).build())
    }

    /** Asks for a path under [baseUrl] with the request's data as its query. */
    fun get(block: RequestWrapper.() -> Unit): HttpResponse? {
        val wrapper = RequestWrapper().apply(block)
        // HttpUrl.get throws IllegalArgumentException when the joined text is not a valid http or
        // https URL.
        val url = HttpUrl.get(baseUrl.trimEnd('/') + "/" + wrapper.url.trimStart('/')).newBuilder()
        // Keys and values go in as toString(); a null value becomes the text "null".
        wrapper.data?.forEach { (key, value) -> url.addQueryParameter(key.toString(), value.toString()) }
        return send(wrapper, Request.Builder().url(url.build()).get().build())
    }

    private fun send(wrapper: RequestWrapper, request: Request): HttpResponse? {
        val call = client.newCall(request)
        if (wrapper.synch) {
            return try {
                // Here then runs on the calling thread, and the body is read before use closes the
                // response.
                call.execute().use { toResponse(it) }.also { wrapper.success?.invoke(it) }
            } catch (e: IOException) {
                wrapper.failure?.invoke(e)
                null
            }
        }
        // These callbacks run on OkHttp's own threads, not the main thread.
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                wrapper.failure?.invoke(e)
            }

            override fun onResponse(call: Call, response: Response) {
                val result = response.use { toResponse(it) }
                wrapper.success?.invoke(result)
            }
        })
        // A background request always returns null; its response only reaches then.
        return null
    }

    /**
     * string() reads the whole body into memory and must run before the response is closed.
     */
    private fun toResponse(response: Response) = HttpResponse(response.code(), response.body()?.string())
}
