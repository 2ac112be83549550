/*
 * Holds the LiveData a screen observes for tasks, news, coin rewards, step exchange, floating red
 * packages, activity bubbles, widget checks and a calendar, and fills it from WalkRepository or an
 * HTTP post. One-shot loads run in GlobalScope coroutines and post their results with postValue,
 * so they are not cancelled when the view model is cleared. The other data flows through private
 * trigger LiveData: each change to a trigger makes switchMap swap in a fresh repository LiveData,
 * but only while the result is observed. Bubble clicks read the loaded bubble list and a shared
 * current index, open the bubble's link and advance the index.
 */
package com.zm.module.walk.viewmodeule

import android.text.format.DateUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.bravavik.android.report.EventReporter
import com.zm.common.BaseApplication
import com.zm.common.Kue
import com.zm.common.router.KueRouter
import com.zm.common.utils.LogUtils
import com.zm.module.walk.data.ActivityBubbleEntity
import com.zm.module.walk.data.ActivityEntity
import com.zm.module.walk.data.AddCoin
import com.zm.module.walk.data.CanExchangeCoin
import com.zm.module.walk.data.FloatRedPackageList
import com.zm.module.walk.data.NewActivityAll
import com.zm.module.walk.data.NewsEntity
import com.zm.module.walk.data.RandomCoin
import com.zm.module.walk.data.TaskEntity
import com.zm.module.walk.repository.WalkRepository
import configs.get
import configs.getErrorCode
import configs.getHttp
import entity.CalendarEntity
import entity.WidgetCheckEntity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import utils.download.DownloadEntrance
import utils.download.DownloadEntrance.DownloadEntranceType.Companion.CLAZZ_NAME_ActivityAdapter

class WalkViewModel : ViewModel() {

    val canExchangeCoinData = MutableLiveData<CanExchangeCoin>()

    val exchangeStepResult = MutableLiveData<Int>()

    val addCoinResult = MutableLiveData<AddCoin>()

    val activityList = MutableLiveData<List<ActivityEntity>>()
    val taskList = MutableLiveData<List<TaskEntity>>()

    val floatRedPackageData = MutableLiveData<FloatRedPackageList>()
    val floatRedPackageCoinResult = MutableLiveData<AddCoin>()


    /**
     * Void triggers are set to null, so only the change notification matters and never the value.
     */
    private val activityListTrigger = MutableLiveData<Void>()
    private val widgetCheckTrigger = MutableLiveData<Int>()
    private val activityCoinTrigger = MutableLiveData<Int>()
    val currentActivityBubbleIndex = MutableLiveData<Int>()
    private val calendarTrigger = MutableLiveData<Void>()

    /**
     * Zero makes the first saveStep call always save, since the current time minus zero is far
     * past the interval.
     */
    private var lastSaveTime: Long = 0

    // Minimum time between two step saves, in milliseconds
    private var stepSaveInterval: Long = DateUtils.MINUTE_IN_MILLIS

    val newsData = MutableLiveData<NewsEntity>()
    /**
     * Runs asynchronously because synch is false, and only when getErrorCode gives 0 is the reply
     * parsed and posted. A parse failure is swallowed, so newsData keeps its last value.
     */
    fun loadNewsData(mData: Map<String, Any>){
        getHttp(Kue.kue).post{
            url = "/news/getNewsList"
            data = mData
            synch = false
            then {
                val code = getErrorCode(it)
                if(code == 0){
                    try {
                        val data = get(it, NewsEntity::class.java)
                        newsData.postValue(data)
                    }catch (e: Exception){ }
                }
            }
           }
    }

    /**
     * Posts whatever list the repository returns, without filtering.
     */
    fun loadTasks() {
        GlobalScope.launch {
            val entityList = WalkRepository.getTasks()
            taskList.postValue(entityList)
        }
    }

    /**
     * Calls inside the interval are dropped, not deferred. For example, after a save at 0 ms a
     * call at 30000 ms is ignored and one at 60001 ms saves.
     */
    fun saveStep(origin: Long, newStep: Long) {
        if (System.currentTimeMillis() - lastSaveTime > stepSaveInterval) {
            lastSaveTime = System.currentTimeMillis()
            LogUtils.tag("AboutStep").i("保存步数 origin = $origin , newStep = $newStep")
            WalkRepository.saveStep(origin, newStep)
        }
    }

    /**
     * The posted AddCoin is built from the request arguments, not from the server reply. A null
     * result or a nonzero errorCode posts nothing.
     */
    fun addCoin(coinType: Int, coinNum: Int, source: Int = 0) {
        GlobalScope.launch {
            val result = WalkRepository.addCoin(coinType, coinNum,source)
            if (result?.errorCode == 0) {
                val addCoin = AddCoin(coinType, coinNum,source)
                addCoinResult.postValue(addCoin)
            }
        }
    }

    /**
     * The id takes the first AddCoin slot, which addCoin fills with the coin type, and source is
     * fixed at 0.
     */
    fun addFloatRedPackage(id: Int,coin:Int) {
        GlobalScope.launch {
            val result = WalkRepository.addFloatRedPackageCoin(id)
            if (result) {
                val addCoin = AddCoin(id,coin, 0)
                floatRedPackageCoinResult.postValue(addCoin)
            }
        }
    }

    private val coinListTrigger = MutableLiveData<Int>()

    /**
     * Setting the trigger again, even to the same value, re-runs the fetch, because
     * MutableLiveData dispatches every set.
     */
    val randomCoinList: LiveData<List<RandomCoin>> = Transformations.switchMap(
        coinListTrigger
    ) {
        WalkRepository.getCoinList()
    }

    val newActivityAll: LiveData<NewActivityAll> = Transformations.switchMap(
        activityListTrigger
    ) {
        WalkRepository.getNewActivityList()
    }
    val widgetCheck: LiveData<WidgetCheckEntity> = Transformations.switchMap(
        widgetCheckTrigger
    ) {
        WalkRepository.getWidgetCheck()
    }


    val calendar: LiveData<CalendarEntity> = Transformations.switchMap(
        calendarTrigger
    ) {
        WalkRepository.getYellowCalendar()
    }

    val activityBubbleList: LiveData<List<ActivityBubbleEntity>> = Transformations.switchMap(
        activityCoinTrigger
    ) {
        WalkRepository.getActivityCoin()
    }

    fun onActivityBubbleClick() {
        // Does nothing until the bubble list has loaded. A missing index, or one past the end of
        // a shorter reloaded list, means the first bubble.
        val list = activityBubbleList.value ?: return
        // For example, with three bubbles and a stored index of 5, the first bubble (index 0) is
        // used.
        val index = (currentActivityBubbleIndex.value ?: 0).takeIf { it < list.size } ?: 0
        val element = list[index]
        val url = element?.url
        if (url == null || url.isEmpty()) {
            return
        } else {
            val urlType = element.url_type
            if (urlType == null) {
                DownloadEntrance().startDownload(
                    BaseApplication.app,
                    CLAZZ_NAME_ActivityAdapter,
                    url, "", "", 0
                )
            } else {
                // Only url_type 1 with a "/module_" path is routed inside the app. Every other
                // type, and a missing type, goes to a download.
                when (urlType) {
                    1 -> {
                        if (url.contains("/module_")) {
                            KueRouter.pushUri(element.url)
                        } else {
                            DownloadEntrance().startDownload(
                                BaseApplication.app,
                                CLAZZ_NAME_ActivityAdapter,
                                url, "", "", 0
                            )
                        }
                    }
                    else -> {
                        DownloadEntrance().startDownload(
                            BaseApplication.app,
                            CLAZZ_NAME_ActivityAdapter,
                            url, "", "", 0
                        )
                    }
                }
            }
            // Reached only for a non-empty url, after the link has been opened, with an empty
            // string when campaign_id is null.
            EventReporter.report(
                "user_action", listOf(
                    "null",
                    "index_campaign_qipao_click",
                    "null",
                    "null",
                    element.campaign_id ?: ""
                )
            )
            // Move on to the next bubble, wrapping back to the first one
            if (index >= list.size - 1) {
                // With three bubbles, a click on index 2 posts 0 and a click on index 1 posts 2.
                currentActivityBubbleIndex.postValue(0)
            } else {
                currentActivityBubbleIndex.postValue(index + 1)
            }
        }
    }

    fun exchangeStep(step: Int) {
        GlobalScope.launch {
            // The repository's Int is posted as is, whatever its value.
            val result = WalkRepository.exchangeStep(step)
            exchangeStepResult.postValue(result)
        }
    }

    /**
     * These trigger setters assign value directly, so they must be called on the main thread.
     */
    fun refreshActivityCoin() {
        activityCoinTrigger.value = 1
    }

    fun refreshCalendar(){
        calendarTrigger.value = null
    }

    fun loadCanExchangeCoin() {
        GlobalScope.launch {
            val canExchange = WalkRepository.canExchangeCoin()
            canExchangeCoinData.postValue(canExchange)
        }
    }

    fun refreshWidgetCheck() {
        widgetCheckTrigger.value = 1
    }

    /**
     * Unlike the other triggers, this one uses postValue and may be called from any thread.
     */
    fun loadRandomCoins() {
        coinListTrigger.postValue(1)
    }

    fun loadFloatRedPackage(){
        GlobalScope.launch {
            // Waits 2.5 seconds before fetching. A second call within that time starts its own
            // fetch, and both results are posted.
            delay(2500)
            val floatRedPackage = WalkRepository.getUserFloatRedPackage()
            floatRedPackageData.postValue(floatRedPackage)
        }

    }

    fun refreshActivityList() {
        activityListTrigger.value = null
    }
}
