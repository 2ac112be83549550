/*
 * Home screen view model that turns repository and network results into LiveData for the
 * navigation tabs, shortcuts, weather, calendar, token, share QR code, a switch and the review
 * state. Several streams use a private trigger: setting the trigger makes
 * Transformations.switchMap call a mapper object, which returns a repository LiveData that the
 * public field then mirrors while observed. Other loads run in coroutines and post their results
 * into MutableLiveData. Push registration picks one vendor SDK by ROM, stores that vendor's
 * registration id in shared preferences and calls MainRepository.uploadCID. initReviewState sets
 * the APP_MAIN route and saves the review state before reviewState is posted.
 */
package com.ys.peaswalk.viewmodule

import android.text.TextUtils
import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.coloros.mcssdk.PushManager
import com.coloros.mcssdk.callback.PushCallback
import com.coloros.mcssdk.mode.SubscribeResult
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.agconnect.config.AGConnectServicesConfig
import com.xiaomi.mipush.sdk.MiPushClient
import com.bravavik.android.un.RomUtils
import com.vivo.push.IPushActionListener
import com.vivo.push.PushClient
import com.ys.peaswalk.entity.NavTabEntity
import com.ys.peaswalk.entity.ReviewStateEntity
import com.ys.peaswalk.entity.ShortCutEntity
import com.ys.peaswalk.repository.MainRepository
import com.zm.common.BaseApplication
import com.zm.common.Kue
import com.zm.common.utils.LogUtils
import com.zm.module.share.data.NewShareQrcodeEntity
import configs.APP_MAIN
import configs.Constants
import configs.getArray
import configs.getErrorCode
import configs.getHttp
import configs.getSp
import entity.AsyTimeEntity
import entity.CalendarEntity
import entity.DayHourEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import repository.WeatherRepository

class HomeViewModel : ViewModel() {
    private val textState = MutableLiveData<String>()

    /**底部导航栏*/
    val navTabs = MutableLiveData<List<NavTabEntity>>()

    /**
     * The value set here is ignored by TokenMapper. Setting the same value again still dispatches,
     * so each requestToken call runs the mapper again.
     */
    private val tokenTrigger = MutableLiveData<Int>()

    /**
     * A Void trigger can only hold null. The dispatch itself is the signal, so calling
     * requestShareCode repeatedly refetches each time.
     */
    private val shareCodeTrigger = MutableLiveData<Void>()

    private val calendarTrigger = MutableLiveData<Void>()

    private val cityTrigger = MutableLiveData<String>()

    val reviewState: MutableLiveData<ReviewStateEntity> = MutableLiveData()
    private val jgSwitchTrigger = MutableLiveData<Int>()
    /**
     * Emits only after resetJgSwitch sets the trigger and only while observed. The -1 it sets is
     * never read by JgSwitchMapper.
     */
    val jgSwitch = Transformations.switchMap(jgSwitchTrigger, JgSwitchMapper)

    val dayHour = MutableLiveData<DayHourEntity>()
    val asyTime = MutableLiveData<AsyTimeEntity>()

    /**
     * Runs off the main thread, so it must use postValue; setValue would throw there.
     */
    fun fetchAsyTime() {
        GlobalScope.launch {
            val time = MainRepository.getAsyTime()
            asyTime.postValue(time)
        }
    }

    /**
     * Like the other mapper objects, this ignores its argument and returns whatever LiveData the
     * repository hands back for each trigger.
     */
    object TokenMapper : Function<Int, LiveData<Boolean>> {
        override fun apply(p0: Int?): LiveData<Boolean> {
            return MainRepository.getToken()
        }
    }

    object ShareCodeMapper : Function<Void, LiveData<NewShareQrcodeEntity>> {
        override fun apply(p0: Void?): LiveData<NewShareQrcodeEntity> {
            return MainRepository.newShareCode()
        }
    }

    object JgSwitchMapper : Function<Int, LiveData<Boolean>> {
        override fun apply(p0: Int?): LiveData<Boolean> {
            return MainRepository.getJGSwitch()
        }
    }

    object CalendarMapper : Function<Void, LiveData<CalendarEntity>> {
        override fun apply(p0: Void?): LiveData<CalendarEntity> {
            return MainRepository.getYellowCalendar()
        }
    }

    /**
     * The city is force-unwrapped. loadWeatherForCity is the only setter of cityTrigger and passes
     * a non-null String, so this holds as long as that stays true.
     */
    object Weather15Mapper : Function<String, LiveData<DayHourEntity>> {
        override fun apply(city: String?): LiveData<DayHourEntity> {
            return WeatherRepository.dayHourFor(city!!)
        }
    }

    /**
     * LiveData.setValue must run on the main thread. The same applies to requestShareCode,
     * requestToken, resetJgSwitch and loadWeatherForCity.
     */
    fun triggerCalendar() {
        calendarTrigger.value = null
    }

    /**
     * switchMap subscribes to the repository LiveData only while the result has an active
     * observer. Until the trigger is set, nothing is fetched.
     */
    val tokenStatus = Transformations.switchMap(tokenTrigger, TokenMapper)

    val shareQrcode = Transformations.switchMap(shareCodeTrigger, ShareCodeMapper)

    val calendar = Transformations.switchMap(calendarTrigger, CalendarMapper)

    val weather15 = Transformations.switchMap(cityTrigger, Weather15Mapper)

    /**
     * 快捷菜单
     */
    val shortCuts = MutableLiveData<List<ShortCutEntity>>()

    /**
     * One callback instance is reused, so every OPPO registration reports to the same onRegister.
     */
    private val oppoPushCallback = OppoPushCallback()

    /**
     * A missing "push_open" preference counts as enabled. Only the first matching ROM branch
     * registers, so a device gets at most one vendor SDK.
     */
    private fun registerPush() {
        val pushEnable = getSp(Kue.kue).getBoolean("push_open", true)
        if (pushEnable) {
            if (RomUtils.isOppo()) {
                //OPPO
                if (PushManager.isSupportPush(BaseApplication.app)) {
                    PushManager.getInstance().register(
                        BaseApplication.app,
                        "",
                        "",
                        oppoPushCallback
                    )
                }
            } else if (RomUtils.isVivo()) {
                //vivo
                PushClient.getInstance(BaseApplication.app).initialize()
                PushClient.getInstance(BaseApplication.app).apply {
                    // The try block keeps a checkManifest or SDK exception logged instead of
                    // failing the coroutine started by initPush.
                    try {
                        if (isSupport) {
                            checkManifest() //校验
                            initialize() //初始化SDK
                            turnOnPush( //开启push推送
                                VivoPushStateListener(this)
                            )
                        }
                    } catch (e: Exception) {
                        LogUtils.tag("VIVOPush").e(e)
                    }
                }
            } else if (RomUtils.isHuawei()) {
                //华为
                try {
                    // getToken is a blocking call. It runs here because initPush launches
                    // registerPush on GlobalScope's background dispatcher.
                    val appid = AGConnectServicesConfig.fromContext(BaseApplication.app).getString("client/app_id")
                    val token = HmsInstanceId.getInstance(BaseApplication.app)
                        .getToken(appid, "HCM")
                    // An empty or null token is neither stored nor uploaded, so HUAWEI_CID keeps
                    // its previous value.
                    if (!TextUtils.isEmpty(token)) {
                        val editor = getSp(Kue.kue).edit()
                        editor.putString("HUAWEI_CID", token)
                        editor.apply()
                        MainRepository.uploadCID()
                        LogUtils.tag("HUAWEIPush").i("get token:$token")
                    }
                } catch (e: Exception) {
                    LogUtils.tag("HUAWEIPush").e("getToken failed, $e")
                }
            } else if (RomUtils.isXiaomi()) {
                //小米
                MiPushClient.registerPush(
                    BaseApplication.app, "",
                    ""
                )
            }
        }
    }

    fun initStep() {
        MainRepository.initStep()
    }

    fun resetJgSwitch() {
        jgSwitchTrigger.value = -1
    }

    /**
     * When getNavTabs returns null, navTabs keeps its last list, and observers see no change.
     */
    fun loadNavTabs() {
        GlobalScope.launch {
            val tabs = MainRepository.getNavTabs()
            tabs?.also {
                navTabs.postValue(it)
            }
        }
    }

    private class OppoPushCallback : PushCallback {
        override fun onSetPushTime(p0: Int, p1: String?) {
        }

        override fun onGetTags(p0: Int, p1: MutableList<SubscribeResult>?) {
        }

        override fun onUnRegister(p0: Int) {
        }

        override fun onSetTags(p0: Int, p1: MutableList<SubscribeResult>?) {
        }

        override fun onGetNotificationStatus(p0: Int, p1: Int) {
        }

        override fun onSetUserAccounts(
            p0: Int,
            p1: MutableList<SubscribeResult>?
        ) {
        }

        override fun onUnsetAliases(
            p0: Int,
            p1: MutableList<SubscribeResult>?
        ) {
        }

        override fun onGetUserAccounts(
            p0: Int,
            p1: MutableList<SubscribeResult>?
        ) {
        }

        override fun onSetAliases(p0: Int, p1: MutableList<SubscribeResult>?) {
        }

        override fun onGetAliases(p0: Int, p1: MutableList<SubscribeResult>?) {
        }

        override fun onUnsetTags(p0: Int, p1: MutableList<SubscribeResult>?) {
        }

        override fun onGetPushStatus(p0: Int, p1: Int) {
        }

        /**
         * The result code is not checked; only a non-empty registerId decides whether OPPO_CID is
         * stored and uploaded.
         */
        override fun onRegister(code: Int, registerId: String?) {
            LogUtils.tag("uploadCID").i("oppo push cid =$registerId")
            if (!TextUtils.isEmpty(registerId)) {
                val editor = getSp(Kue.kue).edit()
                editor.putString("OPPO_CID", registerId)
                editor.apply()
                MainRepository.uploadCID()
            } else {
                PushManager.getInstance().register
            }
        }

        override fun onUnsetUserAccounts(
            p0: Int,
            p1: MutableList<SubscribeResult>?
        ) {
        }
    }

    /**
     * Keeps the client so that regId can be read once the SDK reports the push state.
     */
    private class VivoPushStateListener(private val client: PushClient) :
        IPushActionListener {
        override fun onStateChanged(state: Int) {
            // Only state 0 stores VIVO_CID and uploads. Any other state is dropped without
            // logging.
            if (state == 0) {
                val editor = getSp(Kue.kue).edit()
                editor.putString("VIVO_CID", client.regId)
                editor.apply()
                MainRepository.uploadCID()
            }
        }
    }

    fun requestShareCode() {
        shareCodeTrigger.value = null
    }

    /**
     * The callback posts because it may not run on the main thread. A null or non-zero error code
     * leaves shortCuts unchanged.
     */
    fun loadShortCuts() {
        getHttp(Kue.kue).post {
            url = "/uninstall_item/info"
            then {
                val errorCode = getErrorCode(it)
                if (errorCode != null && errorCode == 0) {
                    shortCuts.postValue(getArray(it, ShortCutEntity::class.java))
                }
            }
        }
    }

    fun requestToken() {
        tokenTrigger.value = 1
    }

    /**
     * This feeds two streams. WeatherRepository writes dayHour directly, and cityTrigger drives
     * weather15 through Weather15Mapper, which only emits while weather15 is observed.
     */
    fun loadWeatherForCity(cityName: String) {
        WeatherRepository.loadWeather(cityName, dayHour)
        cityTrigger.value = cityName
    }

    fun initPush() {
        GlobalScope.launch {
            registerPush()
        }
    }

    /**
     * firstOpen defaults to true and is only read here. For example, in a review build with
     * FLAVOR_IS_KING and no stored flag, APP_MAIN becomes "/sport_zy/zy_index_v2" and reviewState
     * gets null without any network call.
     */
    fun initReviewState() {
        val firstOpen = getSp(Kue.kue).getBoolean("review_first_open", true)
        if (Constants.isReviewVersion() && Constants.FLAVOR_IS_KING) {
            APP_MAIN =
                if (firstOpen) "/sport_zy/zy_index_v2" else "/sport_zy/zy_index"
            MainScope().launch {
                Constants.saveReviewState(true)
            }
            reviewState.postValue(null)
        } else {
            // When the response is null or the flavor is not king, APP_MAIN and the saved state
            // stay untouched, but the response, possibly null, is still posted.
            CoroutineScope(Dispatchers.IO).launch {
                val response = MainRepository.getReviewState()
                if (Constants.FLAVOR_IS_KING && response != null) {
                    // Only state 1 keeps the sport_zy route; any other state switches to
                    // "/app/index" and saves false.
                    if (response.state != 1) {
                        APP_MAIN = "/app/index"
                        Constants.saveReviewState(false)
                    } else {
                        APP_MAIN =
                            if (firstOpen) "/sport_zy/zy_index_v2" else "/sport_zy/zy_index"
                        Constants.saveReviewState(true)
                    }

                    LogUtils.tag("reviewState")
                        .d(" 审核版本开关-->" + response.state + " :" + (response.state == 1))
                }
                reviewState.postValue(response)
            }
        }
    }
}
