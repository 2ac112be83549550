// Stand-in for the SDK's mine-menu builder: the user centre's rows, as their titles and routes.
package com.bravavik.android.menu

import com.ys.module.mine.model.MinelistEntity

object MineMenuData {
    fun createMenuList(): ArrayList<MinelistEntity> = arrayListOf(
        MinelistEntity("个人信息", "/module_mine/index/mycenter"),
        MinelistEntity("关于我们", "/module_mine/index/about")
    )
}
