package com.ys.module.mine.model

/** A row of the mine menu: its title and the route it opens. */
data class MinelistEntity(val title: String, val path: String)
