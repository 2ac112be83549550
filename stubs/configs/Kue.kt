// Stand-in for the remote-config service the app reads as configs.Kue.remoteConfig: each read asks the server stand-in's app/remoteConfig.
package configs

import com.google.gson.JsonObject

object Kue {
    val remoteConfig = RemoteConfig()

    class RemoteConfig {
        /** The value the service holds under [key]; "" when it holds none or can't be reached. */
        fun getString(key: String): String =
            getHttp(com.zm.common.Kue.kue).post { url = "app/remoteConfig"; synch = true }
                ?.get(JsonObject::class.java)?.get(key)?.asString.orEmpty()
    }
}
