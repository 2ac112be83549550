/*
 * Wraps the walk module's server endpoints in one singleton, and each method sends a single
 * request through getHttp(Kue.kue). The methods that return LiveData send the request without
 * blocking and fill the LiveData later from then/catch callbacks. The others set synch = true and
 * parse the returned response directly, with get or getArray. Several synchronous methods show a
 * non-empty server error message as a toast before parsing. No method relies on another being
 * called first, and saveStep is the one method that writes local state.
 */
package com.zm.module.walk.repository

import androidx.core.content.edit
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bravavik.android.pn.a_2
import com.zm.common.Kue
import com.zm.common.utils.ToastUtils
import com.zm.module.walk.data.ActivityBubbleEntity
import com.zm.module.walk.data.CanExchangeCoin
import com.zm.module.walk.data.FloatRedPackageList
import com.zm.module.walk.data.MessageList
import com.zm.module.walk.data.NewActivityAll
import com.zm.module.walk.data.RandomCoin
import com.zm.module.walk.data.TaskEntity
import com.zm.module.walk.data.WalkMessage
import configs.Constants
import configs.get
import configs.getArray
import configs.getErrorCode
import configs.getErrorMessage
import configs.getHttp
import configs.getSp
import entity.BaseEntity
import entity.CalendarEntity
import entity.WidgetCheckEntity
import com.ys.peaswalk.repository.MainRepository
import org.json.JSONObject

object WalkRepository {
    /**
     * Posts the list of parsed coins on success, or null on failure, so observers must handle a
     * null list.
     */
    fun getCoinList(): LiveData<List<RandomCoin>>{
        val liveData = MutableLiveData<List<RandomCoin>>()
        getHttp(Kue.kue).post {
            url = "walk/getRandomCi/getCiList"
            data = mapOf(
                "udi" to Constants.UDI
            )
            then {
                liveData.postValue(getArray(it, RandomCoin::class.java))
            }
            catch {
                liveData.postValue(null)
            }
        }
        return liveData
    }

    /**
     * @param position 金币位置
     * @param coin 金币价值
     * @param addDouble 是否双倍
     */
    fun addCoin(position:Int,coin:Int, addDouble:Int = 0): BaseEntity? {
        // With synch = true the response is returned from post, so this call waits on the calling
        // thread. The result is null-checked before each use.
        val result = getHttp(Kue.kue).post {
            url = "walk/getRandomCi/addCi"
            data = mapOf(
                "position" to position,
                "coin" to coin,
                "udi" to Constants.UDI,
                "add_double" to addDouble
            )
            synch = true
        }
        result?.let { getErrorMessage(it)?.let { if (it.isNotEmpty()) ToastUtils.toast(it) } }
        a_2.q("WalkRepository").d(result?.let { getErrorCode(it) }.toString())
        a_2.q("WalkRepository").d(result?.data)
        // Returns the parsed BaseEntity, or null when there was no response. An error message is
        // toasted first but does not stop the parse.
        return result?.let { get(it, BaseEntity::class.java) }
    }

    fun getUserFloatRedPackage(): FloatRedPackageList? {
        val result = getHttp(Kue.kue).post {
            url = "walk/floatRedPackage/getUserFloatRedPackage"
            synch = true
        }
        return result?.let { get(it, FloatRedPackageList::class.java) }
    }

    fun addFloatRedPackageCoin(position:Int): Boolean {
        val result = getHttp(Kue.kue).post {
            url = "walk/floatRedPackage/addCi"
            data = mapOf(
                "position" to position
            )
            synch = true
        }
        result?.let { getErrorMessage(it)?.let { if (it.isNotEmpty()) ToastUtils.toast(it) } }
        val code = result?.let { getErrorCode(it) }
        // True only when a response arrived and its error code is exactly 0. A missing response, a
        // missing code or any non-zero code gives false.
        return if (code == null || code != 0) false else true
    }

    fun getActivityCoin(): LiveData<List<ActivityBubbleEntity>> {
        val liveData = MutableLiveData<List<ActivityBubbleEntity>>()
        getHttp(Kue.kue).post {
            url = "walk/activityBubble/getActivityBubble"
            then {
                // There is no data map, so the body carries no UDI, unlike getCoinList.
                liveData.postValue(getArray(it, ActivityBubbleEntity::class.java))
            }
            catch {
                liveData.postValue(null)
            }
        }
        return liveData
    }

    fun getTasks(): List<TaskEntity>? {
        val result = getHttp(Kue.kue).post {
            url = "ciCommon/task/bddTask/getTasks"
            synch = true
        }
        // Returns null when no response came back; otherwise it returns whatever getArray yields.
        return result?.let { getArray(it, TaskEntity::class.java) }
    }

    fun getNewActivityList(): LiveData<NewActivityAll> {
        val liveData = MutableLiveData<NewActivityAll>()
        getHttp(Kue.kue).get {
            url = "common/homePage/getNewActivityList"
            then {
                liveData.postValue(get(it, NewActivityAll::class.java))
            }
            catch {
                liveData.postValue(null)
            }
        }
        return liveData
    }

    fun getMessage(from:String): LiveData<WalkMessage> {
        val liveData = MutableLiveData<WalkMessage>()
        getHttp(Kue.kue).get {
            url = "/message?from=$from"
            then {
                val messageList = get(it, MessageList::class.java)
                // Only the first message is delivered. An absent or empty list posts null, so
                // observers see the same value as on a failed request.
                liveData.postValue(if (messageList?.list.isNullOrEmpty()) null else messageList.list.get(0))
            }
            catch {
                liveData.postValue(null)
            }
        }
        return liveData
    }


    /**
     * 步数兑换
     */
    fun exchangeStep(step:Int): Int {
        // Returns the coins granted for the exchanged steps, or 0 for every non-success path.
        // Example: data {"data":{"coin":30}} returns 30. Data {"data":[]}, a non-zero code or a
        // JSON parse exception each return 0.
        try {
            val result = getHttp(Kue.kue).post {
                url = "walk/step/exchange"
                data = mapOf(
                    "udi" to Constants.UDI,
                    "step" to step
                )
                synch = true
            }
            result?.let { response ->
                //提示错误
                getErrorMessage(response)?.let { if (it.isNotEmpty()) ToastUtils.toast(it) }
                val code = getErrorCode(response)
                if(code != null && code == 0){
                    response.data?.let { data ->
                        if(data.isNotEmpty()){
                            // Blank data is skipped because JSONObject would throw on it. Any
                            // throw is caught below anyway and yields 0.
                            if(!data.isBlank()){
                                val obj = JSONObject(data)
                                val dataStr = obj.getString("data")
                                // The server may send an empty array instead of an object under
                                // "data". Calling getJSONObject on that array would throw, so it
                                // is filtered here.
                                if (dataStr != "[]"){
                                    return obj.getJSONObject("data").getInt("coin")
                                }
                            }
                        }
                    }
                }
            }
        }catch (e:Exception){
            // The exception is handed to a_2.f, and the method then falls through to return 0.
            a_2.f(e)
        }
        return 0
    }





    /**
     * 上传步数到服务器
     */
    private var lazyReportTime = 0L;
    /**
     * A zero step count returns early, so no request is made and the flag is not touched.
     */
    fun saveStep(step: Long, newStep: Long) {
        if (step==0L) {
            return
        }
        // The request has no synch, then or catch. The method neither waits for the reply nor
        // checks it.
        getHttp(Kue.kue).post {
            url = "walk/userStep/saveStep"
            data = mapOf(
                "step" to step, "newStep" to newStep
            )
        }

        val spf = getSp(Kue.kue)
        // The "StepChange" preference is set to false right after sending. This happens whether or
        // not the upload succeeds.
        spf.edit {
            putBoolean("StepChange", false)
        }
    }


    /** Whether the home-screen widget is added. */
    fun getWidgetCheck(): LiveData<WidgetCheckEntity> {
        val liveData = MutableLiveData<WidgetCheckEntity>()
        getHttp(Kue.kue).post {
            url = "walk/widget/check"
            // Only a successful response posts a value. A failed request leaves the LiveData
            // without one.
            then { liveData.postValue(get(it, WidgetCheckEntity::class.java)) }
        }
        return liveData
    }

    /** The almanac of the day: the home page's request. */
    fun getYellowCalendar(): LiveData<CalendarEntity> = MainRepository.getYellowCalendar()

    fun canExchangeCoin(): CanExchangeCoin?{
        val result = getHttp(Kue.kue).post {
            url = "walk/step/getReceivedCi"
            data = mapOf(
                "udi" to Constants.UDI
            )
            synch = true
        }
        // Returns the parsed result or null, without toasting any error message.
        return result?.let { get(it, CanExchangeCoin::class.java) }
    }

}
