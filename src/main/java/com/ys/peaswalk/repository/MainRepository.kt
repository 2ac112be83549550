package com.ys.peaswalk.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ys.peaswalk.entity.NavTabEntity
import com.ys.peaswalk.entity.ReviewStateEntity
import com.zm.common.Kue
import com.zm.common.router.KueRouter
import com.zm.module.share.data.NewShareQrcodeEntity
import configs.get
import configs.getArray
import configs.getErrorCode
import configs.getHttp
import configs.getSp
import entity.AsyTimeEntity
import entity.CalendarEntity

/**
 * The home page's requests to the app's server.
 */
object MainRepository {
    /** Asks [path] in the background; the LiveData gets the answer's data when its code is 0. */
    private fun <T> load(path: String, clazz: Class<T>): LiveData<T> {
        val result = MutableLiveData<T>()
        getHttp(Kue.kue).post {
            url = path
            // Nothing is posted on a non-zero code or a failure, so observers then never hear
            // back.
            then { if (getErrorCode(it) == 0) result.postValue(get(it, clazz)) }
        }
        return result
    }

    /** Asks [path] on this thread; the answer's data when its code is 0. */
    private fun <T> fetch(path: String, clazz: Class<T>): T? {
        val response = getHttp(Kue.kue).post {
            url = path
            // synch = true makes post return the response here, so this waits for the server. A
            // null response gives null.
            synch = true
        } ?: return null
        return if (getErrorCode(response) == 0) get(response, clazz) else null
    }

    /** The bottom tabs the server lists, less those whose page the app doesn't hold. */
    fun getNavTabs(): List<NavTabEntity>? {
        val response = getHttp(Kue.kue).post {
            url = "app/navTabs"
            synch = true
        } ?: return null
        // Tabs whose route, without its query, KueRouter doesn't hold are dropped, so the list can
        // be shorter than the server's.
        return if (getErrorCode(response) == 0) getArray(response, NavTabEntity::class.java)
            ?.filter { KueRouter.holds(it.path.substringBefore("?")) } else null
    }

    fun getReviewState(): ReviewStateEntity? = fetch("app/reviewState", ReviewStateEntity::class.java)

    fun getAsyTime(): AsyTimeEntity? = fetch("app/time", AsyTimeEntity::class.java)

    /** True once the server has given the user a token. */
    fun getToken(): LiveData<Boolean> {
        val result = MutableLiveData<Boolean>()
        getHttp(Kue.kue).post {
            url = "user/token"
            then { result.postValue(getErrorCode(it) == 0) }
            // A failed request answers false too, so observers get a value either way.
            catch_ { result.postValue(false) }
        }
        return result
    }

    fun newShareCode(): LiveData<NewShareQrcodeEntity> = load("share/qrcode", NewShareQrcodeEntity::class.java)

    fun getJGSwitch(): LiveData<Boolean> = load("app/jgSwitch", Boolean::class.javaObjectType)

    fun getYellowCalendar(): LiveData<CalendarEntity> = load("app/yellowCalendar", CalendarEntity::class.java)

    /** Sends the push ids the phone's push services gave. */
    fun uploadCID() {
        val sp = getSp(Kue.kue)
        getHttp(Kue.kue).post {
            url = "user/cid"
            // A push service that gave no id is sent as "".
            data = listOf("HUAWEI_CID", "OPPO_CID", "VIVO_CID").associateWith { sp.getString(it, "") }
        }
    }

    /** Sends today's step count. */
    fun initStep() {
        getHttp(Kue.kue).post {
            url = "walk/step/init"
            // 0 when no step count has been stored.
            data = mapOf("step" to getSp(Kue.kue).getLong("StepSum", 0))
        }
    }
}
