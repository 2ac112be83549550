/*
 * Lets the user set three goals stored as step_num, mi_num and ka_num. The values are read from
 * preferences when the fragment first becomes visible and are changed in memory by the plus and
 * minus buttons. They are written back only when sure is pressed, so leaving without confirming
 * drops the edits. Each value is shown through a DecimalFormat with grouping, so 12500 becomes
 * 12,500 where the locale groups with commas.
 */
package com.zm.sport_zy.fragment.v2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.edit
import androidx.lifecycle.ViewModelProviders
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.utils.ToastUtils
import com.zm.sport_zy.R
import com.zm.sport_zy.model.HwRunViewModel
import configs.getSp
import kotlinx.android.synthetic.main.fragment_target.*
import java.text.DecimalFormat

class TargetFragment : BaseFragment() {
  /**
   * These are working copies of the goals and differ from the stored values until sure is pressed.
   */
  var stepNum: Int = 0
  var miNum: Int = 0
  var kaNum: Int = 0

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_target, container, false)
  }

  override fun onFragmentFirstVisible() {
    super.onFragmentFirstVisible()
    // Runs once, on first visibility, so stored goals are loaded and listeners bound a single
    // time.
    initView()
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  private val viewModel: HwRunViewModel by lazy {
    ViewModelProviders.of(this.activity!!).get(HwRunViewModel::class.java)
  }

  /**
   * 读取并设置步数、分钟、千卡目标
   */
  private fun initView() {
    // ",###" groups thousands with the locale's separator and shows no decimals.
    val decimalFormat = DecimalFormat(",###")
    stepNum = getSp(Kue.kue).getInt("step_num",0)
    miNum = getSp(Kue.kue).getInt("mi_num",0)
    kaNum = getSp(Kue.kue).getInt("ka_num",0)
    step_num.setText("${decimalFormat.format(stepNum)}")
    mi_num.setText("${decimalFormat.format(miNum)}")
    ka_num.setText("${decimalFormat.format(kaNum)}")
    step_del.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        stepNum -= 100
        // Clamps at zero: from 50, minus 100 gives -50, which is shown as 0.
        stepNum = if (stepNum <= 0) 0 else stepNum
        step_num.setText("${decimalFormat.format(stepNum)}")
      }
    })
    step_add.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        // Increments have no upper bound.
        stepNum += 100
        step_num.setText("${decimalFormat.format(stepNum)}")
      }
    })
    mi_del.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        // This counter moves in steps of 10 and is likewise floored at zero.
        miNum -= 10
        miNum = if (miNum <= 0) 0 else miNum
        mi_num.setText("${decimalFormat.format(miNum)}")
      }
    })
    mi_add.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        miNum += 10
        mi_num.setText("${decimalFormat.format(miNum)}")
      }
    })
    ka_del.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        kaNum -= 100
        kaNum = if (kaNum <= 0) 0 else kaNum
        ka_num.setText("${decimalFormat.format(kaNum)}")
      }
    })
    ka_add.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        kaNum += 100
        ka_num.setText("${decimalFormat.format(kaNum)}")
      }
    })
    sure.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        // Each edit block applies its own change asynchronously; the toast shows right after,
        // without waiting.
        getSp(Kue.kue).edit {
          putInt("step_num",stepNum)
        }
        getSp(Kue.kue).edit {
          putInt("mi_num",miNum)
        }
        getSp(Kue.kue).edit {
          putInt("ka_num",kaNum)
        }
        ToastUtils.toast("目标设定成功！")
      }
    })
  }
}
