package com.zm.module.task.data

/** A game reward as the server answers it: the coins given and the user's balance after. */
data class GameCoinEntity(val coin: Int, val total_coin: Int)
