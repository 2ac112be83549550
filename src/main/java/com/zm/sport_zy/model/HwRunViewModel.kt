/*
 * Backs a step-tracking screen with four LiveData streams. loadRankList and loadRecordList fetch
 * lists from the server in GlobalScope coroutines, post them only when they hold enough entries,
 * and ignore any error. saveSteps posts today's count and stores it with the day-end time, then
 * uploads a record and posts the returned ranking. loadSavedSteps restores that count only until
 * the stored time passes.
 */
package com.zm.sport_zy.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.bravavik.android.util.DateUtil
import com.zm.common.Kue
import com.zm.common.utils.StringUtils
import com.zm.module.walk.core.SportStepJsonUtils
import com.zm.sport_zy.entity.RankEntity
import com.zm.sport_zy.entity.RecordEntity
import com.zm.sport_zy.entity.RecordResEntity
import com.zm.sport_zy.util.SpSaveModel
import configs.get
import configs.getArray
import configs.getHttp
import configs.getSp
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Date

class HwRunViewModel : ViewModel() {
    val stepSpKey = "SP_HW_STEP"
    val rankList = MutableLiveData<List<RankEntity>>()
    val recordList = MutableLiveData<List<RecordEntity>>()
    var stepCount = MutableLiveData<Long>()
    var ranking = MutableLiveData<Int>()

    fun loadRankList(){
        // This runs off the main thread, hence postValue rather than setValue in these callbacks.
        GlobalScope.launch {
            try {
                val listStr = Kue.kue.getHttp().post{
                    url = "walk/huawei/rankList"
                    synch = true
                }
                val list = listStr?.getArray(RankEntity::class.java)
                // Lists of three or fewer entries are dropped, so rankList keeps its previous
                // value.
                if (null!= list&& list.size>3) {
                    rankList.postValue(list)
                }
            } catch (e: Throwable) {

            }
        }
    }


    fun loadRecordList(){
        GlobalScope.launch {
            try {
                val listStr = Kue.kue.getHttp().post{
                    url = "walk/huawei/recordList"
                    synch = true
                }
                val list = listStr?.getArray(RecordEntity::class.java)
                // An empty list leaves recordList unchanged.
                if (null!= list&& list.size>0) {
                    recordList.postValue(list)
                }
            } catch (e: Throwable) {

            }
        }
    }

    fun loadSavedSteps():Long{
        val json = Kue.kue.getSp().getString(stepSpKey,"")
        return if(!StringUtils.isEmpty(json)) {
            // A null Gson result returns 0 and posts nothing.
            val saved = Gson().fromJson(json, SpSaveModel::class.java)?:return 0
            // Gson reads the untyped stored value back as a Double
            val steps = saved.value as Double
            val time = saved.saveTime
            // saveTime comes from saveSteps, so steps saved today read back until that time and 0
            // afterwards, and stepCount is then left unposted.
            if(System.currentTimeMillis()>time){
                return 0
            }else{
                stepCount.postValue(steps.toLong())
                return steps.toLong()
            }
        } else {
            0
        }
    }


    fun saveSteps(steps:Long){
        stepCount.postValue(steps)
        val prefs = Kue.kue.getSp().edit()
        val json = Gson().toJson(SpSaveModel(DateUtil.getDayLastTime(Date()).time,steps))
        prefs.putString(stepSpKey, json)
        prefs.apply()

        GlobalScope.launch {
            val rankStr = Kue.kue.getHttp().post{
                url = "walk/huawei/addRecord"
                synch = true
                data = mapOf(
                    "date" to DateUtil.formatDate(Date(), "yyyy-MM-dd"),
                    "duration" to (steps/2.7).toInt(),
                    "kilometres" to SportStepJsonUtils.getDistanceByStep(steps),
                    "calories" to SportStepJsonUtils.getCalorieByStep(steps)
                )
            }
            val rankResp = rankStr?.get(RecordResEntity::class.java)
            // ranking changes only when the response parses and carries a ranging value.
            if(null!=rankResp&& rankResp.ranging!=null){
                ranking.postValue( rankResp.ranging)
            }
        }
    }
}
