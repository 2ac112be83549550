/*
 * Checks a named pool from DialogPoolManager. Dialogs put into it stay hidden until start. Start
 * shows the highest-priority dialog first, and dismissing that dialog lets the next one show. The
 * main looper is idled after each step because fragment commits run there.
 */
package com.zm.common

import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.zm.common.utils.DialogPool
import com.zm.common.utils.DialogPoolManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialogPoolTest {
    @Test
    fun poolShowsNothingBeforeStartThenOneAtATimeByPriority() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val manager = activity.supportFragmentManager
        val low = DialogFragment()
        val high = DialogFragment()
        val pool = DialogPoolManager.create("test")
        pool.put(DialogPool.PriorityDialog(low, "low", manager, 1))
        pool.put(DialogPool.PriorityDialog(high, "high", manager, 5))
        // Idling runs any pending fragment commits, so a dialog that is still not added here was
        // really held back by the pool.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(low.isAdded || high.isAdded)

        pool.start()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(high.isAdded)
        assertFalse(low.isAdded)

        high.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(low.isAdded)
        // Only the low dialog's tag is left, so the dismissed high dialog was removed from the
        // manager rather than hidden.
        assertEquals(listOf("low"), manager.fragments.map { it.tag })
        DialogPoolManager.destroy("test")
    }
}
