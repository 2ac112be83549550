/*
 * Mutable day entry that starts unselected, with empty week, day and lunarDay text until set.
 */
package com.zm.sport_zy.entity

class WeekDateEntity {
    var selected = false
    var week = ""
    var day = ""
    var lunarDay = ""
}
