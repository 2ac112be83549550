/*
 * Ranking entry where only rank is var, so rank can be set after construction.
 */
package com.zm.sport_zy.entity

data class RankEntity(
    val headimgurl: String,
    val nickname: String,
    val step: Long,
    var rank: Int,
)
