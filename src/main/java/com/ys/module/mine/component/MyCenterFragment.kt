/*
 * My centre reads the stored user once when the view is made. Sign-in changes after that show only
 * when the view is made again.
 */
package com.ys.module.mine.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.ys.module.mine.R
import com.ys.module.mine.repository.UserDatabaseHelper
import com.zm.common.BaseFragment
import configs.Constants

/** My centre: the signed-in user's name, id and avatar placeholder. */
@Route(path = "/module_mine/index/mycenter")
class MyCenterFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.mine_center_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onlineUser parses the JSON kept in preferences, or gives null when no user is stored.
        val user = UserDatabaseHelper.getInstance().userDatabase.userInfoDao().onlineUser
        view.findViewById<ImageView>(R.id.mine_center_head)
            .setImageResource(if (Constants.SEX == 1) R.drawable.img_head_man else R.drawable.img_head_woman)
        view.findViewById<TextView>(R.id.mine_center_name).text = user?.user_name ?: getString(R.string.mine_not_signed_in)
        // With no stored user, the ID line is empty and the name shows the not-signed-in text.
        view.findViewById<TextView>(R.id.mine_center_id).text = user?.let { "ID: " + it.uid } ?: ""
    }
}
