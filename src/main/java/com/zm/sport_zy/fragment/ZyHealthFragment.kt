/*
 * Tracks food calorie intake for each day of the current Monday-to-Sunday week. onViewCreated
 * works out today's weekday, wires the views in initView, then calls showWeek. showWeek highlights
 * the chosen day, fills the date and lunar labels, and reloads that day's records. Each day's
 * records are kept in SharedPreferences as a Gson JSON list, under the record prefix plus that
 * day's calendar date. A confirmed add-meal dialog appends one entry through saveRecord and then
 * refreshes the list and progress arc. weekOffset must be set before any key is built, because
 * every date key is derived from it.
 */
package com.zm.sport_zy.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.bravavik.android.utils.CalendarUtil
import com.bravavik.android.util.DateUtil
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.utils.DialogPoolManager
import com.zm.module.walk.component.UserAgreementDialog
import com.zm.sport_zy.R
import com.zm.sport_zy.adapter.ZyHealthAdapter
import com.zm.sport_zy.adapter.ZyRecordAdapter
import com.zm.sport_zy.entity.HealthEntity
import configs.getSp
import kotlinx.android.synthetic.main.hw_zy_health_fragment.*
import java.util.Calendar
import java.util.Date

class ZyHealthFragment : BaseFragment() {
    /**
     * Kept in step with the last showWeek call, and used as the target day by onEntityAdded and
     * the tab highlight.
     */
    private var selectedIndex = 0 // 1-7 (Monday-Sunday)
    private var weekOffset = 0 // 今天对应的星期（1-7）
    private var recordAdapter: ZyRecordAdapter? = null
    private val recordKeyPrefix = "KEY_RECORD"  // SharedPreferences 用的键前缀
    private val dateKey = "KEY_DATE"              // SharedPreferences 用的日期存储键
    /**
     * Shown as-is in tv_kcal_value, and used as the denominator of the progress arc.
     */
    private var targetKcal = 1530f                    // 目标总热量

    val colorIds = listOf(R.color.color_333333, R.color.gray, R.color.color_FF6A00) // 0、1 = 未选中的文字颜色，2 = 选中的文字颜色
    private var agreementDialog = UserAgreementDialog.newInstance()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.hw_zy_health_fragment,container,false)
    }
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DialogPoolManager.create("main").start()
        val lastRecordDateMillis = getSp(Kue.kue).getLong(dateKey, 0L)
        val lastRecordDate = Date(lastRecordDateMillis)

        // When CalendarUtil.isOutdated reports the stored date as outdated, only the entry under
        // the bare prefix key is removed.
        if (CalendarUtil.isOutdated(lastRecordDate)){
            getSp(Kue.kue)?.apply {
                edit().remove(recordKeyPrefix).apply()
            }
        }

        // 计算默认选中的星期
        val calendar = Calendar.getInstance()
        // Shifts Calendar's Sunday-first numbering to Monday=1. For Wednesday, DAY_OF_WEEK is 4,
        // so offset is 3.
        var offset = calendar.get(Calendar.DAY_OF_WEEK) - 1 // Calendar: Sunday=1, Monday=2, ..., Saturday=7
        // On Sunday, DAY_OF_WEEK is 1, so offset would be 0; it becomes 7 so Sunday is the last
        // day of the week.
        if (offset == 0) offset = 7 // 周日改成第7天
        weekOffset = offset
        selectedIndex = offset
        // initView runs loadRecords, which builds a date key from weekOffset and touches
        // btn_jump_food, so weekOffset and the inflated views must both be ready first.
        initView()
        showWeek(selectedIndex)
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initView() {
        // 食物记录列表
        recordAdapter = ZyRecordAdapter(loadRecords(selectedIndex))
        food_record_list.layoutManager = LinearLayoutManager(context)
        food_record_list.adapter = recordAdapter
        food_record_list.isNestedScrollingEnabled = false
        food_record_list.isFocusable = false

        // 餐食类型列表
        val foodAdapter = ZyHealthAdapter(createFoodItems())
        /**
         * 点击餐食类型
         */
        foodAdapter.setOnItemClickListener { food ->
            showAddRecordDialog(food.titile, food.power.toString())
        }
        // Three columns, so the eight built-in foods fill three rows.
        food_grid.layoutManager = GridLayoutManager(activity, 3)
        food_grid.adapter = foodAdapter
        food_grid.adapter?.notifyDataSetChanged()
        food_grid.isNestedScrollingEnabled = false
        food_grid.isFocusable = false

        // 添加点击事件来添加食物
        btn_add_food.setOnClickListener { showAddRecordDialog() }

        // 设置星期选择
        val weekClickListener = View.OnClickListener { v ->
            selectedIndex = Integer.parseInt(v.tag.toString())
            showWeek(selectedIndex)
        }
        
        ll_week1.setOnClickListener(weekClickListener)
        ll_week2.setOnClickListener(weekClickListener)
        ll_week3.setOnClickListener(weekClickListener)
        ll_week4.setOnClickListener(weekClickListener)
        ll_week5.setOnClickListener(weekClickListener)
        ll_week6.setOnClickListener(weekClickListener)
        ll_week7.setOnClickListener(weekClickListener)
        tv_add_record.setOnClickListener {
            showAddRecordDialog()
        }
        btn_jump_food.setOnClickListener { }
    }

    /**
     * 创建食物项数据
     */
    private fun createFoodItems(): List<HealthEntity> {
        // Each item is a name, an image and a kcal value; a tap pre-fills the add dialog with the
        // name and kcal.
        val foodItems: MutableList<HealthEntity> = ArrayList()
        foodItems.add(HealthEntity("一杯豆浆", R.drawable.food_img_0, 62f))
        foodItems.add(HealthEntity("一个鸡蛋", R.drawable.food_img_1, 144f))
        foodItems.add(HealthEntity("一个包子", R.drawable.food_img_2, 126f))
        foodItems.add(HealthEntity("一个饭团", R.drawable.food_img_3, 159f))
        foodItems.add(HealthEntity("盖浇饭", R.drawable.food_img_4, 180f))
        foodItems.add(HealthEntity("一个苹果", R.drawable.food_img_5, 48f))
        foodItems.add(HealthEntity("一杯牛奶", R.drawable.food_img_6, 54f))
        foodItems.add(HealthEntity("牛肉面", R.drawable.food_img_7, 127f))
        return foodItems
    }

    private fun getLunarDayText(offset: Int): String {
        // offset is the day's distance from today, as built in showWeek, for example -2 for Monday
        // when today is Wednesday.
        val calendar = CalendarUtil.getCalendar(offset)
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH] + 1
        val day = calendar[Calendar.DAY_OF_MONTH]
        // Prefers CalendarUtil.getLunarDay. If that is empty, it uses the second part of
        // getLunarDateParts, then the first part if that is also empty.
        var lunarDate = CalendarUtil.getLunarDay(year, month, day)
        // 没有内容时依次退回到日期数组的第二项、第一项
        if (lunarDate.isEmpty()) {
            val array = CalendarUtil.getLunarDateParts(year, month, day)
            lunarDate = array[1]
            if (lunarDate.isEmpty()) {
                lunarDate = array[0]
            }
        }
        return lunarDate
    }

    /**
     * 加载指定星期的饮食记录
     */
    private fun loadRecords(dayOfWeek: Int): List<HealthEntity> {
        val date = formatDateKey(dayOfWeek)
        // A day with no stored entry reads as "[]", which parses to an empty list rather than
        // null.
        val recordsJson = getSp(Kue.kue)?.run { getString(recordKeyPrefix + date, "[]") } ?: "[]"
        val gson = Gson()
        val type = object : TypeToken<List<HealthEntity>>() {}.type
        val recordList: List<HealthEntity> = gson.fromJson(recordsJson, type)
        // As a side effect, each load shows btn_jump_food only when the day has records, so this
        // needs the view to exist.
        btn_jump_food.visibility = if (recordList.isNotEmpty()) View.VISIBLE else View.GONE
        return recordList
    }

    /**
     * 更新目标热量 tv_kcal_value 和摄入进度
     */
    private fun updateSummary(recordList: List<HealthEntity>) {
        // Adds up the kcal of the day's records. For example, an egg (144) plus a milk (54) gives
        // 198 against the 1530 target.
        var totalKcal = 0f
        for (record in recordList) {
            totalKcal += record.power
        }
        // The label shows the target, not the running total; the total only drives the arc.
        tv_kcal_value.text = targetKcal.toString()
        half_arc_progress.setCurrentProgress(totalKcal, targetKcal)
    }

    /**
     * 刷新记录列表
     */
    private fun refreshRecords(dayOfWeek: Int) {
        // Reads from SharedPreferences every time instead of keeping a cached list, so the screen
        // matches what saveRecord wrote.
        val recordList = loadRecords(dayOfWeek)
        updateSummary(recordList)
        recordAdapter?.dataList = recordList
        recordAdapter?.notifyDataSetChanged()
    }

    /**
     * 显示指定星期的信息
     */
    private fun showWeek(day: Int) {
        // 先重置所有星期的颜色
        setWeekTextColors(ll_week1, colorIds[0], colorIds[0], colorIds[1])
        // Resets all seven tabs first, so the tab highlighted before loses its orange. The first
        // two labels get colorIds[0] and the third gets colorIds[1].
        setWeekTextColors(ll_week2, colorIds[0], colorIds[0], colorIds[1])
        setWeekTextColors(ll_week3, colorIds[0], colorIds[0], colorIds[1])
        setWeekTextColors(ll_week4, colorIds[0], colorIds[0], colorIds[1])
        setWeekTextColors(ll_week5, colorIds[0], colorIds[0], colorIds[1])
        setWeekTextColors(ll_week6, colorIds[0], colorIds[0], colorIds[1])
        setWeekTextColors(ll_week7, colorIds[0], colorIds[0], colorIds[1])
        // 设置选中项的颜色
        when (day) {
            1 -> setWeekTextColors(ll_week1, colorIds[2], colorIds[2],colorIds[2])
            2 -> setWeekTextColors(ll_week2, colorIds[2], colorIds[2],colorIds[2])
            3 -> setWeekTextColors(ll_week3, colorIds[2], colorIds[2],colorIds[2])
            4 -> setWeekTextColors(ll_week4, colorIds[2], colorIds[2],colorIds[2])
            5 -> setWeekTextColors(ll_week5, colorIds[2], colorIds[2],colorIds[2])
            6 -> setWeekTextColors(ll_week6, colorIds[2], colorIds[2],colorIds[2])
            // Any value outside 1-7 highlights Monday, but selectedIndex still stores the
            // out-of-range value.
            7 -> setWeekTextColors(ll_week7, colorIds[2], colorIds[2],colorIds[2])
            else -> setWeekTextColors(ll_week1,  colorIds[2], colorIds[2],colorIds[2])
        }
        // 更新星期选择
        selectedIndex = day
        // Slot i gets offset i - weekOffset. If today is Wednesday (weekOffset 3), tv_day1 gets -2
        // and tv_day7 gets +4, so the row always covers the current week.
        tv_day1.setText(CalendarUtil.getFormatDate(1 - weekOffset, "dd"))
        tv_day2.setText(CalendarUtil.getFormatDate(2 - weekOffset, "dd"))
        tv_day3.setText(CalendarUtil.getFormatDate(3 - weekOffset, "dd"))
        tv_day4.setText(CalendarUtil.getFormatDate(4 - weekOffset, "dd"))
        tv_day5.setText(CalendarUtil.getFormatDate(5 - weekOffset, "dd"))
        tv_day6.setText(CalendarUtil.getFormatDate(6 - weekOffset, "dd"))
        tv_day7.setText(CalendarUtil.getFormatDate(7 - weekOffset, "dd"))
        lunarDay1.setText(getLunarDayText(1 - weekOffset))
        lunarDay2.setText(getLunarDayText(2 - weekOffset))
        lunarDay3.setText(getLunarDayText(3 - weekOffset))
        lunarDay4.setText(getLunarDayText(4 - weekOffset))
        lunarDay5.setText(getLunarDayText(5 - weekOffset))
        lunarDay6.setText(getLunarDayText(6 - weekOffset))
        lunarDay7.setText(getLunarDayText(7 - weekOffset))
        // 刷新记录列表
        refreshRecords(selectedIndex)
    }


    /**
     * Assumes the first three children of each week view are TextViews; any other child type
     * throws ClassCastException.
     */
    private fun setWeekTextColors(viewGroup: ViewGroup, color1: Int, color2: Int, color3: Int) {
        for (i in 0..2) {
            val textView = viewGroup.getChildAt(i) as TextView
            when (i) {
                0 -> textView.setTextColor(ContextCompat.getColor(textView.context, color1))
                1 -> textView.setTextColor(ContextCompat.getColor(textView.context, color2))
                2 -> textView.setTextColor(ContextCompat.getColor(textView.context,  color3))
            }
        }
    }

    /**
     * 保存一条记录
     */
    private fun saveRecord(dayOfWeek: Int, record: HealthEntity) {
        // 加载现有记录
        val recordList = loadRecords(dayOfWeek).toMutableList()
        // 添加新记录
        recordList.add(record)
        // 保存回SharedPreferences
        val gson = Gson()
        // The whole day's list is re-serialised, so the stored JSON holds every record of that
        // day.
        val updatedJson = gson.toJson(recordList)
        // 对应日期
        val date = formatDateKey(dayOfWeek)
        // The edit extension commits with apply(), which updates the in-memory prefs at once, so
        // the refreshRecords call right after sees the new record.
        getSp(Kue.kue).edit { putString(recordKeyPrefix + date, updatedJson) }
    }

    /**
     * 按星期获取日期 key
     */
    private fun formatDateKey(dayOfWeek: Int) = CalendarUtil.getFormatDate(dayOfWeek - weekOffset, "yyyy-MM-dd")

    /**
     * 打开添加食物记录的对话框
     */
    private fun showAddRecordDialog(name: String = "", kcal: String = "") {
        // The empty defaults are used by the manual add buttons; grid taps pass the food's name
        // and kcal instead.
        val dialog = ZyAddMealRecordDialog.newInstance()
        dialog.setMealName(name)
        dialog.setMealKcal(kcal)
        dialog.setOnMealRecordListener(object : ZyAddMealRecordDialog.OnMealRecordListener{
            override fun onClose() {
                closeSoftInputV2()
            }
            override fun onConfirm(mealName: String, mealKcal: Float) {
                // The record's time is when the user confirmed, formatted as HH:mm, even if a
                // different day is selected.
                val date = Date()
                val recordTime = DateUtil.formatDate(date, "HH:mm")
                val record = HealthEntity()
                record.titile = mealName
                record.power = mealKcal
                record.add_time = recordTime
                onEntityAdded(record)
            }
        })
        // 显示弹窗
        fragmentManager?.let {
            // If fragmentManager is null, for example when the fragment is detached, the dialog is
            // not shown.
            dialog.show(it, "zyHealthDialog")
        }
    }

    private fun onEntityAdded(entity: HealthEntity) {
        // Saves to the day selected in the week row, not necessarily today, then reloads it so the
        // list and arc include the new entry.
        saveRecord(selectedIndex, entity)
        refreshRecords(selectedIndex)
    }
}
