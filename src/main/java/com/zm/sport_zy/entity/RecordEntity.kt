/*
 * Immutable record that holds numeric-looking values such as calories and kilometres as strings.
 */
package com.zm.sport_zy.entity

data class RecordEntity(
    val calories: String,
    val created_at: String,
    val date: String,
    val duration: String,
    val id: Int,
    val kilometres: String,
    val uid: Int,
    val updated_at: String
)
