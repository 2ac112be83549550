/*
 * Mutable record of an id, a name, a flag, a Long timestamp and an Int counter.
 */
package com.zm.sport_zy.entity

data class ClockEntity(
    var id: Int,
    var name: String,
    var isclock: Boolean,
    var lastClockTime: Long,
    var continuTime: Int
)
