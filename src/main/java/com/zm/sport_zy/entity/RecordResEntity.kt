/*
 * Immutable record of a string id, a name and an Int ranging value.
 */
package com.zm.sport_zy.entity

data class RecordResEntity(
    val id: String,
    val name: String,
    val ranging: Int
)
