package repository

import com.zm.common.Kue
import com.google.gson.JsonParser
import configs.getErrorCode
import configs.getHttp

/** Claims the coins a notification gave. */
class SysNotifyRepository {
    companion object {
        /** Claims the coins of notification [notifyId] shown as [showId]; [callback] gets the coins, or null. */
        fun claimCoin(notifyId: Int, showId: Int, type: Int = 0, callback: (Int?) -> Unit) {
            getHttp(Kue.kue).post {
                url = "notify/coin"
                data = mapOf("notify_id" to notifyId, "notify_show_id" to showId, "type" to type)
                then {
                    // Coins are given only when the code is 0; any other code, or a missing coin,
                    // gives null.
                    val coin = if (getErrorCode(it) == 0) {
                        JsonParser.parseString(it.data).asJsonObject.getAsJsonObject("data")?.get("coin")?.asInt
                    } else null
                    callback(coin)
                }
                // A failed request also gets null, so the callback hears back on success and on
                // failure.
                catch_ { callback(null) }
            }
        }
    }
}
