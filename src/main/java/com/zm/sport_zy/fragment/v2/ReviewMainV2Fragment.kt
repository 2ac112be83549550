package com.zm.sport_zy.fragment.v2

import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.sport_zy.fragment.ReviewMainFragment

/** The review main page the first open reaches after the guide: the v2 review pages as tabs. */
@Route(path = "/sport_zy/zy_index_v2/main")
class ReviewMainV2Fragment : ReviewMainFragment() {
    /**
     * Five tabs, the most ReviewMainFragment's five tab views can hold.
     */
    override val tabs = listOf(
        "跑步" to "com.zm.sport_zy.fragment.v2.RunningFragment",
        "助手" to "com.zm.sport_zy.fragment.v2.SportAssistantFragment",
        "目标" to "com.zm.sport_zy.fragment.v2.TargetFragment",
        "我的" to "com.zm.sport_zy.fragment.v2.UserCenterFragment",
        "饮食" to "com.zm.sport_zy.fragment.v2.FoodRecordFragment"
    )
}
