package com.zm.module.walk

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.MutableLiveData
import apiserver.ApiServer
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ys.peaswalk.Host
import com.ys.peaswalk.component.MainFragment
import com.zm.common.router.KueRouter
import com.zm.module.walk.component.MyRecyclerView
import com.zm.module.walk.component.NewsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewsTabTest {
    @After
    fun closeApp() = Host.stop()

    /**
     * JUnit makes a new instance per test, so this snapshot of the seed rows is taken before any
     * test changes them.
     */
    private val seed = ApiServer.news.toList()

    @Before
    fun reset() {
        ApiServer.news.clear()
        ApiServer.news.addAll(seed)
        ApiServer.events.clear()
    }

    /**
     * Counts the events whose values array holds name exactly, not as a substring.
     */
    private fun reported(name: String) = ApiServer.events.count { it["values"].asJsonArray.any { v -> v.asString == name } }

    /** Boots the home page, opens the news tab's route and waits for its list. */
    private fun openNews(rows: Int): MyRecyclerView {
        Host.boot()
        assertTrue(Host.idleUntil { KueRouter.currentFragment is MainFragment })
        KueRouter.push("/module_news/index")
        val page = KueRouter.currentFragment as NewsFragment
        var list: MyRecyclerView? = null
        // The row count must match, and more than three rows must be laid out, because the tests
        // touch children up to index 3.
        assertTrue(Host.idleUntil {
            list = page.view?.findViewById<FrameLayout>(R.id.news_fragment)?.getChildAt(0) as? MyRecyclerView
            list?.adapter?.itemCount == rows && list!!.childCount > 3
        })
        return list!!
    }

    @Test
    fun newsTabShowsRowsByTypeAndReportsEachShow() {
        // An empty ad_id inserted at index 1 turns the four seed rows into five.
        ApiServer.news.add(1, mapOf("ad_id" to ""))
        val list = openNews(5)
        // The inserted ad row at 1 and the seed's ad at 3 share view type 2.
        assertEquals(listOf(0, 2, 1, 2, 0), (0 until 5).map { list.adapter!!.getItemViewType(it) })
        val texts = Host.texts(list)
        assertTrue(texts.containsAll(listOf("城市步道上新：周末走一走", "运动周刊", "广告 news_feed_1")))
        // The ad slot the ad service has no ad for is a row without height.
        assertEquals(View.GONE, list.getChildAt(1).findViewById<View>(R.id.frame_ad).visibility)
        assertEquals(0, list.getChildAt(1).height)
        assertEquals(View.VISIBLE, list.getChildAt(3).findViewById<View>(R.id.frame_ad).visibility)
        // The multi-image row loads its three images.
        assertTrue(Host.idleUntil { list.getChildAt(2).findViewById<ImageView>(R.id.iv_img3).drawable != null })
        assertTrue(Host.idleUntil { reported("kk_show") > 0 })
        val shown = reported("kk_show")
        // Another page on top and back again: each of the two shows is reported.
        KueRouter.push("/module_news/index")
        KueRouter.back()
        assertTrue(Host.idleUntil { reported("kk_show") == shown + 2 })
        // The home page has the news tab.
        KueRouter.back()
        val menu = KueRouter.currentFragment!!.requireView().findViewById<BottomNavigationView>(R.id.bottom_navigation).menu
        assertTrue((0 until menu.size()).any { menu.getItem(it).isVisible && menu.getItem(it).title == "资讯" })
    }

    @Test
    fun tappingRowReportsAndOpensArticle() {
        val list = openNews(4)
        list.getChildAt(1).performClick()
        assertTrue(Host.idleUntil { reported("kk_news_click") == 1 })
        val article = KueRouter.currentFragment!!
        // The article fragment's tag is its route path.
        assertEquals("/module_task/x5page", article.tag)
        assertEquals("https://news.example/2.html", article.requireArguments().getString("url"))
        assertTrue(Host.texts(article.requireView()).contains("每天一万步，身体会有哪些变化"))
    }

    @Test
    fun sidewaysSwipeOffARowDoesNotOpenIt() {
        val list = openNews(4)
        val row = list.getChildAt(1)
        val y = row.top + row.height / 2f
        val time = SystemClock.uptimeMillis()
        // Touches down at 80% of the width and moves left past the left edge, ending at x = -60.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to list.width * 0.8f, MotionEvent.ACTION_MOVE to list.width * 0.4f,
                MotionEvent.ACTION_MOVE to -60f, MotionEvent.ACTION_UP to -60f)) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, action, x, y, 0))
        }
        // Waits 500 ms on a condition that never holds, so any delayed click would have landed.
        Host.idleUntil(500) { false }
        assertEquals(0, reported("kk_news_click"))
        assertTrue(KueRouter.currentFragment is NewsFragment)
    }

    private fun drag(list: View, dy: Float): Boolean {
        val parent = list.parent as ViewGroup
        val time = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50f, 300f, 0))
        // Disallow is set first, so the flag read back shows whether the list cleared it during
        // the move.
        parent.requestDisallowInterceptTouchEvent(true)
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 50f, 300f + dy, 0))
        // The group's flags are private, so they are read by reflection.
        val flags = ViewGroup::class.java.getDeclaredField("mGroupFlags").apply { isAccessible = true }
        // FLAG_DISALLOW_INTERCEPT: set while the parent may not take the drag.
        return flags.getInt(parent) and 0x80000 == 0
    }

    @Test
    fun listHandsDragToParentUntilItReachesTitle() {
        val list = openNews(4)
        val page = KueRouter.currentFragment!!.requireView()
        val location = IntArray(2).also { list.getLocationOnScreen(it) }
        // The list starts lower than dp_98, which means the app bar is expanded.
        assertTrue(location[1] > list.resources.getDimension(R.dimen.dp_98))
        assertEquals(0, reported("index_news_show"))
        // Below dp_98 an upward drag goes back to the parent; a downward one doesn't.
        assertTrue(drag(list, -40f))
        assertFalse(drag(list, 40f))
        // Collapsing the app bar brings the list up to the title, after which upward drags stay in
        // the list.
        page.findViewById<AppBarLayout>(R.id.news_app_bar).setExpanded(false, false)
        assertTrue(Host.idleUntil { reported("index_news_show") > 0 })
        assertFalse(drag(list, -40f))
    }

    @Test
    fun searchTextsAreFetchedAndPosted() {
        Host.boot()
        @Suppress("UNCHECKED_CAST")
        val texts = Class.forName("SearchTextLiveData").getField("INSTANCE").get(null) as MutableLiveData<List<String>>
        assertTrue(Host.idleUntil { texts.value == ApiServer.searchTexts })
    }
}
