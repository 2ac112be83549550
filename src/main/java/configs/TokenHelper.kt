package configs

import android.content.Context
import com.zm.common.Kue

/** The user's login token, kept in the app's preferences under "token". */
object TokenHelper {
    /** The token as the Authorization header takes it, or "" when there is none. */
    @JvmStatic
    fun getToken(context: Context): String =
        getSp(Kue.kue).getString("token", "").orEmpty().let { if (it.isEmpty()) "" else "Bearer $it" }

    /** The token as stored, without "Bearer ". */
    @JvmStatic
    fun getTokenWithoutBearer(context: Context): String = getSp(Kue.kue).getString("token", "").orEmpty()
}
