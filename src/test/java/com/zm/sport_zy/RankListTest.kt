/*
 * Robolectric test of the walking rank page, opened through the router with a title argument. It
 * first puts a signed-in user into the local database, so the page's own-rank row has a name to
 * show. It then waits until the list is attached and that name appears. The podium and the rows
 * below come from the server's walkers sorted by steps; only a range is checked for the user's
 * rank number.
 */
package com.zm.sport_zy

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ys.module.mine.repository.UserDatabaseHelper
import com.ys.peaswalk.Host
import com.zm.common.router.KueRouter
import com.zm.sport_zy.fragment.v2.RunningRankListFragment
import entity.UserInfoEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RankListTest {
    @After
    fun closeApp() = Host.stop()

    @Test
    fun rankListShowsThePodiumTheRestAndTheUser() {
        Host.boot()
        assertTrue(Host.idleUntil { KueRouter.currentFragment?.view != null })
        // Inserted before the push, so the page finds the user when it loads.
        UserDatabaseHelper.getInstance().userDatabase.userInfoDao().insert(UserInfoEntity(uid = "7", user_name = "小明"))
        KueRouter.push("/sport_zy/zy_rank", mapOf("title" to "今日走路排行榜"))
        val page = KueRouter.currentFragment as RunningRankListFragment
        val root = page.requireView()
        fun text(id: Int) = root.findViewById<TextView>(id).text.toString()
        val list = root.findViewById<RecyclerView>(R.id.hw_rank_list)
        // Both the adapter and the user's name fill in asynchronously; the test waits for the two
        // together.
        assertTrue(Host.idleUntil { list.adapter != null && text(R.id.hw_rank_name) == "小明" })

        assertEquals("今日走路排行榜", text(R.id.name_toolbar))
        // The server ranks its walkers by steps, highest first: 12860, 10320 and 9050 take the
        // three podium places.
        assertEquals(listOf("晨跑小王", "快乐走走", "健步如飞"), listOf(R.id.hw_run_name1, R.id.hw_run_name2, R.id.hw_run_name3).map(::text))
        assertEquals("9.00公里", text(R.id.hw_run_step1))
        // Only a range is asserted for the user's own rank.
        assertTrue(text(R.id.hw_rank_num).toInt() in 150..349)
        // Below the podium: the fourth and fifth walkers, numbered on from 4.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        // Five walkers minus the three on the podium leaves two rows in the list.
        assertEquals(2, list.adapter!!.itemCount)
        // The earlier measure and layout bind these holders; without them this lookup returns
        // null.
        val rows = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("4", "5"), rows.map { it.findViewById<TextView>(R.id.hw_rank_num).text.toString() })
        assertEquals(listOf("阿杰", "小美"), rows.map { it.findViewById<TextView>(R.id.hw_rank_name).text.toString() })
        // The avatars come from the server.
        assertTrue(Host.idleUntil(10000) { root.findViewById<ImageView>(R.id.hw_run_img1).drawable != null })
    }
}
