/*
 * Keeps seven daily habit check-ins with streak counts, stored as a JSON list in shared
 * preferences. loadClocks must run first: it restores the saved list, clearing expired check-ins
 * and broken streaks, or builds defaults, and then posts it. clockIn then edits one entry of that
 * list in place, reposts it and saves it under spKey.
 */
package com.zm.sport_zy.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.bravavik.android.util.DateUtil
import com.zm.common.Kue
import com.zm.common.utils.StringUtils
import com.zm.common.utils.ToastUtils
import com.zm.sport_zy.entity.ClockEntity
import configs.getSp
import java.util.Date

class HwClockViewModel : ViewModel() {
    val spKey = "SP_CLOCK_LIST"
    val clockNames = listOf("每日打卡","不喝碳酸饮料","吃水果","吃早饭","运动","多喝水","早睡")
    val clockList = MutableLiveData<List<ClockEntity>>()
    fun loadClocks(){
        val listStr = Kue.kue.getSp().getString(spKey,"")
        if(!StringUtils.isEmpty(listStr)){
            val list = Gson().fromJson<List<ClockEntity>>(listStr, object : TypeToken<List<ClockEntity>>(){}.type)
            if(null!=list&&list.isNotEmpty()){
                for(item in list){
                    // More than 24 hours since lastClockTime breaks the streak: if it holds Monday
                    // 23:59, a load on Wednesday at 00:30 resets continuTime, while a load on
                    // Tuesday keeps it.
                    if(System.currentTimeMillis()-item.lastClockTime>24*60*60*1000){
                        item.continuTime = 0
                    }
                    if(System.currentTimeMillis()>item.lastClockTime){
                        item.isclock = false
                    }
                }
                clockList.postValue(list)
                return
            }
        }
        val list = mutableListOf<ClockEntity>()
        // An empty or unreadable store yields these seven unchecked entries, one per name.
        for (index in 0..6){
            list.add(ClockEntity(index,clockNames[index],false,0,0))
        }
        clockList.postValue(list)
    }

    fun clockIn(index:Int){
        // While the list from loadClocks is not yet delivered, value is null and the else toast
        // runs.
        val list = clockList.value
        val entity = list?.get(index)
        if(null!=entity&&!entity.isclock){
            ToastUtils.toast("打卡成功")
            entity.isclock = true
            val time = DateUtil.getDayLastTime(Date()).time
            if(System.currentTimeMillis()-time>24*60*60*1000){
                entity.continuTime = 0
            }else{
                entity.continuTime = entity.continuTime+1
            }
            entity.lastClockTime = time
            clockList.postValue(list)
            val listStr = Gson().toJson(list)
            val prefs = Kue.kue.getSp().edit()
            prefs.putString(spKey, listStr)
            prefs.apply()

        }else{
            ToastUtils.toast("当天已打卡，明天再来吧~")
        }
    }
}
