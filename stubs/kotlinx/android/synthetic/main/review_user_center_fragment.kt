// Stand-in for the Kotlin Android Extensions accessors of layout review_user_center_fragment (the plugin ended with Kotlin 1.8): the views the code uses, found in the fragment's view.
@file:JvmName("ReviewUserCenterFragmentSynthetics")
package kotlinx.android.synthetic.main.review_user_center_fragment

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zm.sport_zy.R
import component.XYScrollView

/**
 * Each read runs findViewById again, whereas the plugin keeps found views in a per-fragment cache
 * and returns the cached view on later reads.
 */
val Fragment.image_head_image: ImageView get() = requireView().findViewById(R.id.image_head_image)
val Fragment.txt_username: TextView get() = requireView().findViewById(R.id.txt_username)
val Fragment.btn_login: TextView get() = requireView().findViewById(R.id.btn_login)
val Fragment.btn_log_off: TextView get() = requireView().findViewById(R.id.btn_log_off)
val Fragment.hw_mine_info: TextView get() = requireView().findViewById(R.id.hw_mine_info)
val Fragment.hw_mine_body: TextView get() = requireView().findViewById(R.id.hw_mine_body)
val Fragment.hw_mine_line_us: View get() = requireView().findViewById(R.id.hw_mine_line_us)
val Fragment.hw_mine_clear_cache: TextView get() = requireView().findViewById(R.id.hw_mine_clear_cache)
val Fragment.hw_mine_about: TextView get() = requireView().findViewById(R.id.hw_mine_about)
val Fragment.hw_mine_logout: TextView get() = requireView().findViewById(R.id.hw_mine_logout)
val Fragment.qq_text: TextView get() = requireView().findViewById(R.id.qq_text)
val Fragment.progressbar_loading: ProgressBar get() = requireView().findViewById(R.id.progressbar_loading)
val Fragment.sv_xy: XYScrollView get() = requireView().findViewById(R.id.sv_xy)
