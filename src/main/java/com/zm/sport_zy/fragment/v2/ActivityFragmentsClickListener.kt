/*
 * Click listener that walks the current activity's fragments, taken from BaseActivity.context; a
 * null anywhere skips the walk.
 */
package com.zm.sport_zy.fragment.v2

import android.view.View
import com.zm.common.BaseActivity

/**
 * 遍历当前 Activity 中的 Fragment
 */
object ActivityFragmentsClickListener : View.OnClickListener {
  override fun onClick(v: View?) {
    BaseActivity.context?.supportFragmentManager?.fragments?.let {
      for (fragment in it) {

      }
    }
  }

}
