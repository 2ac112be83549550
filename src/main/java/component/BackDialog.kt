package component

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.zm.common.Kue
import configs.Constants
import configs.getSp
import java.util.Calendar

/**
 * Asks whether to leave the app when back is pressed on the home page. It is shown at most
 * once a day: it stores the start of tomorrow as the user's next due time.
 */
class BackDialog : DialogFragment() {
    /**
     * The due time is saved as soon as the dialog is built, so it counts as shown even if the user
     * leaves at once.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Midnight at the start of the next local day: shown at 23:50, it is due again ten minutes
        // later.
        val tomorrow = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_YEAR, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // Kept per user, under a key with the UID appended.
        getSp(Kue.kue).edit().putLong("onBackPress_" + Constants.getUID(), tomorrow.timeInMillis).apply()
        return AlertDialog.Builder(requireContext())
            .setMessage("确定要退出吗？")
            .setPositiveButton("退出") { _, _ -> activity?.finish() }
            .setNegativeButton("再逛逛", null)
            .create()
    }

    companion object {
        fun newInstance() = BackDialog()
    }
}
