// Stand-in for the Kotlin Android Extensions accessors of layout fragment_target (the plugin ended with Kotlin 1.8): the views the code uses, found in the fragment's view.
@file:JvmName("FragmentTargetSynthetics")
package kotlinx.android.synthetic.main.fragment_target

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zm.sport_zy.R

/**
 * Throws when the fragment has no view; the plugin's accessors give null instead.
 */
val Fragment.step_num: TextView get() = requireView().findViewById(R.id.step_num)
val Fragment.mi_num: TextView get() = requireView().findViewById(R.id.mi_num)
val Fragment.ka_num: TextView get() = requireView().findViewById(R.id.ka_num)
val Fragment.step_del: TextView get() = requireView().findViewById(R.id.step_del)
val Fragment.step_add: TextView get() = requireView().findViewById(R.id.step_add)
val Fragment.mi_del: TextView get() = requireView().findViewById(R.id.mi_del)
val Fragment.mi_add: TextView get() = requireView().findViewById(R.id.mi_add)
val Fragment.ka_del: TextView get() = requireView().findViewById(R.id.ka_del)
val Fragment.ka_add: TextView get() = requireView().findViewById(R.id.ka_add)
val Fragment.sure: TextView get() = requireView().findViewById(R.id.sure)
