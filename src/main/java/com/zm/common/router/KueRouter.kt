package com.zm.common.router

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.template.IProvider
import com.alibaba.android.arouter.facade.template.ISyringe
import com.zm.common.BaseActivity
import com.zm.common.BaseApplication
import com.zm.common.utils.LogUtils
import java.net.URLDecoder

/**
 * The app's router. Pages are fragments stacked in the front activity; services are made once.
 * ARouter's generated route tables are not built here, so the app's routes are kept in one
 * place, [routes]: each @Route path with its class.
 */
object KueRouter {
    /**
     * A path missing here makes getFragment return null and logs "no route". Both page paths of
     * WebPageFragment share one class.
     */
    private val routes = mapOf(
        "/app/index" to "com.ys.peaswalk.component.MainFragment",
        "/main/service" to "com.ys.peaswalk.component.service.MainServiceImpl",
        "/module_mine/index/login" to "com.ys.module.mine.component.LoginFragment",
        "/module_mine/index/mycenter" to "com.ys.module.mine.component.MyCenterFragment",
        "/module_mine/index/about" to "com.ys.module.mine.component.AboutFragment",
        "/module_news/index" to "com.zm.module.walk.component.NewsFragment",
        "/module_walk/index" to "com.zm.module.walk.component.WalkFragment",
        "/module_task/active" to "com.zm.module.task.component.ActiveFragmentV2",
        "/module_task/index" to "com.zm.module.task.component.TaskFragment",
        "/module_task/page" to "com.zm.module.task.component.WebPageFragment",
        "/module_task/x5page" to "com.zm.module.task.component.WebPageFragment",
        "/task/service" to "com.zm.module.task.component.service.TaskServiceImpl",
        "/sport_zy/running" to "com.zm.sport_zy.fragment.v2.RunningFragment",
        "/sport_zy/zy_clock" to "com.zm.sport_zy.fragment.ZyClockFragment",
        "/sport_zy/zy_rank" to "com.zm.sport_zy.fragment.v2.RunningRankListFragment",
        "/sport_zy/zy_index" to "com.zm.sport_zy.fragment.ReviewMainFragment",
        "/sport_zy/zy_index_v2/gender" to "com.zm.sport_zy.fragment.v2.GenderFragment",
        "/sport_zy/zy_index_v2/main" to "com.zm.sport_zy.fragment.v2.ReviewMainV2Fragment",
        "/sport_zy/zy_index_v2" to "com.zm.sport_zy.fragment.v2.GuideFragment"
    )

    /**
     * One instance per path, kept for the life of the process.
     */
    private val services = mutableMapOf<String, Any>()

    /** The pages in the front activity, the top one last. */
    val fragments = mutableListOf<Fragment>()

    val currentFragment: Fragment?
        get() = fragments.lastOrNull()

    /** The route of the top page; read as currentLocation or getCurrentLocation(). */
    val currentLocation: String?
        @JvmName("currentLocationOf") get() = currentFragment?.tag

    fun getCurrentLocation(): String? = currentLocation

    /** The activity in front, or null before one has started; read as context or getContext(). */
    val context: FragmentActivity?
        @JvmName("contextOf") get() = runCatching { BaseActivity.activity }.getOrNull()

    fun getContext(): FragmentActivity? = context

    private fun newInstance(path: String): Any? {
        val name = routes[path]
        if (name == null) {
            LogUtils.tag("KueRouter").e("no route for $path")
            return null
        }
        return try {
            // Needs a public no-argument constructor. Only a missing class becomes null; a class
            // that can't be made throws.
            Class.forName(name).newInstance()
        } catch (e: ClassNotFoundException) {
            LogUtils.tag("KueRouter").e("no page for $path")
            null
        }
    }

    /** Whether the app holds the page or service of [path]. */
    fun holds(path: String): Boolean =
        routes[path]?.let { runCatching { Class.forName(it) }.isSuccess } == true

    /** The service at [path], made and initialised on first use; null when the app holds none. */
    @Suppress("UNCHECKED_CAST")
    fun <T> service(path: String): T {
        // A path with no instance is not stored, so each call tries again. init runs once, when
        // the service is made.
        val service = services[path] ?: newInstance(path)?.also {
            (it as? IProvider)?.init(BaseApplication.app)
            services[path] = it
        }
        return service as T
    }

    /** The query parameters of [uri]. */
    fun getMapByUri(uri: String): Map<String, String> =
        // Read by hand: android.net.Uri finds no query in a relative link under the host (Robolectric).
        uri.substringAfter("?", "").split("&").filter { it.isNotEmpty() }.associate {
            // "p?a=1&b=x%20y&c" gives a="1", b="x y", c="". "+" decodes to a space, and a repeated
            // key keeps its last value.
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }

    /** A new page for [path] with [params] as its arguments, or null when the app has none. */
    fun getFragment(path: String, params: Map<String, *>? = null): Fragment? =
        (newInstance(path) as? Fragment)?.apply {
            // Arguments are always set, an empty Bundle when there are no params.
            arguments = Bundle().also { bundle ->
                params?.forEach { (key, value) ->
                    when (value) {
                        is Int -> bundle.putInt(key, value)
                        is Long -> bundle.putLong(key, value)
                        is Boolean -> bundle.putBoolean(key, value)
                        // Null values are left out, so the page keeps its field's default.
                        null -> {}
                        // A link's "true"/"false" is a flag, as ARouter hands it to a Boolean field.
                        "true", "false" -> bundle.putBoolean(key, value == "true")
                        else -> bundle.putString(key, value.toString())
                    }
                }
            }
            // As ARouter's AutowiredService does: a page's generated injector fills its @Autowired fields.
            runCatching { Class.forName(javaClass.name + "\$\$ARouter\$\$Autowired") }.getOrNull()
                ?.let { (it.newInstance() as ISyringe).inject(this) }
        }

    /** Opens [path] on top of the current page. */
    fun push(path: String, params: Map<String, Any>? = null) {
        // An unknown path does nothing.
        val fragment = getFragment(path, params) ?: return
        val manager = BaseActivity.activity.supportFragmentManager
        manager.beginTransaction().apply {
            // A page of an activity that is gone (or of another one) isn't this one's to hide.
            currentFragment?.takeIf { it.isAdded && it.parentFragmentManager === manager }?.let { hide(it) }
            // The tag is the path, read back as currentLocation.
            add(android.R.id.content, fragment, path)
        }.commitNowAllowingStateLoss()
        // Added after the synchronous commit, so the list only holds pages that were really added.
        fragments.add(fragment)
    }

    /** Opens a link: its path, with its query as the page's arguments. */
    fun pushUri(uri: String) = push(uri.substringBefore("?"), getMapByUri(uri))

    /** Closes every page and opens [path]. */
    fun forward(path: String) {
        // The activity is read first, so this throws before any activity is set, even for an
        // unknown path.
        val manager = BaseActivity.activity.supportFragmentManager
        val fragment = getFragment(path) ?: return
        manager.beginTransaction().apply {
            // Pages of an activity that is gone are dropped, not removed.
            fragments.filter { it.isAdded && it.parentFragmentManager === manager }.forEach { remove(it) }
            add(android.R.id.content, fragment, path)
        }.commitNowAllowingStateLoss()
        // The list restarts with the new page alone, whatever was removed.
        fragments.clear()
        fragments.add(fragment)
    }

    /** Closes the top page; false when it is the last one. */
    fun back(): Boolean {
        // With one page left, false lets the activity handle the key.
        if (fragments.size < 2) return false
        val top = fragments.removeAt(fragments.size - 1)
        // Shows the page below, which push hid.
        BaseActivity.activity.supportFragmentManager.beginTransaction()
            .remove(top)
            .show(fragments.last())
            .commitNowAllowingStateLoss()
        return true
    }
}
