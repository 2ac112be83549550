// Stand-in for the sport assistant's data source: the recommended steps, this week's days and each day's meal suggestions.
package com.bravavik.android.assistant

import com.bravavik.android.utils.CalendarUtil
import com.zm.sport_zy.R
import com.zm.sport_zy.adapter.FoodOptionsAdapter
import com.zm.sport_zy.entity.FoodEntity
import com.zm.sport_zy.entity.WeekDateEntity
import java.util.Calendar

object AssistantDataManager {
    private const val RECOMMEND_STEP = 2000
    private val weekNames = arrayOf("一", "二", "三", "四", "五", "六", "日")
    private val meals = arrayOf("早餐", "午餐", "晚餐")
    private val foods = listOf(
        "一杯豆浆" to R.drawable.food_img_0, "一个鸡蛋" to R.drawable.food_img_1,
        "一个包子" to R.drawable.food_img_2, "一个饭团" to R.drawable.food_img_3,
        "盖浇饭" to R.drawable.food_img_4, "一个苹果" to R.drawable.food_img_5,
        "一杯牛奶" to R.drawable.food_img_6, "牛肉面" to R.drawable.food_img_7
    )

    /** The steps recommended for the day, and for working off one food. */
    fun recommendStep(): Int = RECOMMEND_STEP

    /** Today's place in a Monday-first week, 0..6. */
    fun todayIndex(): Int = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7

    /** Monday to Sunday of this week, today selected. */
    fun weekDates(): MutableList<WeekDateEntity> {
        val today = todayIndex()
        return MutableList(7) { index ->
            val offset = index - today
            val calendar = CalendarUtil.getCalendar(offset)
            val year = calendar[Calendar.YEAR]
            val month = calendar[Calendar.MONTH] + 1
            val day = calendar[Calendar.DAY_OF_MONTH]
            WeekDateEntity().apply {
                selected = index == today
                week = weekNames[index]
                this.day = CalendarUtil.getFormatDate(offset, "dd")
                lunarDay = CalendarUtil.getLunarDay(year, month, day).ifEmpty {
                    CalendarUtil.getLunarDateParts(year, month, day).let { it[1].ifEmpty { it[0] } }
                }
            }
        }
    }

    /** The meals of day [dayIndex] (0 = Monday): a header per meal and three foods under it, turning with the day. */
    fun foodsOfDay(dayIndex: Int): MutableList<FoodEntity> {
        val list = mutableListOf<FoodEntity>()
        meals.forEachIndexed { meal, mealName ->
            list.add(FoodEntity(FoodOptionsAdapter.headerItemType()).apply { name = mealName })
            for (k in 0 until 3) {
                val (foodName, icon) = foods[(dayIndex + meal * 3 + k) % foods.size]
                list.add(FoodEntity(FoodOptionsAdapter.foodItemType()).apply {
                    name = foodName
                    iconResId = icon
                })
            }
        }
        return list
    }
}
