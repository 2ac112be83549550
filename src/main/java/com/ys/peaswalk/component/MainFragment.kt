/*
 * Hosts the home screen's bottom navigation. When the view model publishes the tab list, each tab
 * path that the router resolves to a page takes the next menu slot, a fragment in mFragments and a
 * path in menuIds, so those three share one index. A tab selection goes through the listener to
 * setFragmentPosition, which hides the other pages, adds the target on first use and shows it,
 * while page timers and task-page refreshes follow lastIndex. Launch extras, sticky bus events and
 * the notification link in SysNotifyReceiver become router jumps, tab switches or coin dialogs
 * after short delays, and back presses either queue the back dialog or need a second press within
 * five seconds.
 */
package com.ys.peaswalk.component

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import app.MyApplication
import app.SysNotifyReceiver

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.bravavik.android.mn.PageTimer
import com.bravavik.android.o1.BatteryOptimizationPrompt
import com.bravavik.android.report.EventReporter
import com.bravavik.android.skin.SkinApplicable
import com.bravavik.android.skinmanager.SkinManager
import com.bravavik.android.un.z
import com.tencent.bugly.beta.Beta
import com.ys.peaswalk.R
import com.ys.peaswalk.entity.NavTabEntity
import com.ys.peaswalk.viewmodule.HomeViewModel
import com.zm.common.BaseActivity
import com.zm.common.BaseFragment
import com.zm.common.ImmersiveModeUtil
import com.zm.common.Kue
import com.zm.common.TabFragment
import com.zm.common.livedata.ActivityResult
import com.zm.common.livedata.HotStartLiveData
import com.zm.common.livedata.OnActivityResultLiveData
import com.zm.common.router.KueRouter
import com.zm.common.utils.DialogPool
import com.zm.common.utils.DialogPoolManager
import com.zm.common.utils.LogUtils
import com.zm.common.utils.ZMThreadUtils

import component.BackDialog

import configs.APP_MAIN
import configs.Constants
import configs.getSp
import configs.pushJumpRouterByUrl

import datareport.ReportUtils

import helpers.DataReportHelper

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import repository.SysNotifyRepository

import service.ITaskFragment
import service.OnBottomNavigationSelected

import utils.NormalAdDialogUtils

/**
 * 首页主 fragment，承载底部导航的各个 tab 页
 */
@Route(path = "/app/index")
class MainFragment : BaseFragment() {
    /**
     * Time in milliseconds of the last back press that showed the exit toast; a second press less
     * than 5000 ms after it sends the app to the home screen.
     */
    private var lastBackPressed: Long = 0

    private var locationTime: Long = 0

    /**
     * Scoped to the host activity, so everything else scoped to that activity sees the same
     * HomeViewModel; the fragment must be attached when this is first read, or the `!!` throws.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(activity!!).get(HomeViewModel::class.java)
    }

    private val REQUEST_CODE_LOCATION = 200

    val TAG = "MainFragment"

    var index = 0
    /**
     * Position of the tab page now shown, or -1 before any selection; setFragmentPosition,
     * onPause, onResume and onHiddenChanged all reach the current page through it.
     */
    private var lastIndex = -1
    /**
     * Tab pages in menu order, filled only by the navTabs observer, so it is empty until the tab
     * list arrives.
     */
    private var mFragments: MutableList<Fragment> = mutableListOf()
    /**
     * Menu position to tab path without its query. Keys are inserted as 0, 1, 2… in order, and the
     * map keeps insertion order, so an entry's place in iteration equals its key; switchFragment
     * and getBottomNavigationFragment rely on this when they use withIndex.
     */
    private var menuIds: MutableMap<Int, String> = mutableMapOf()

    /**
     * Reads and clears the flag in one atomic step, so one QID change leads to at most one event
     * for the walk tab.
     */
    private fun consumerQIDIsChanged(): Boolean {
        return QIDIsChanged.getAndSet(false)
    }

    /**
     * Waits one second off the main thread, then consumes SysNotifyReceiver.link on the main
     * thread. Example:
     * "/module_task/index?coin_int=50&adtype_int=2&notify_id_int=7&notify_show_id_int=9" is cut
     * just before "coin_int" minus one character, giving target "/module_task/index", 50 coins and
     * ad type 2. Runs on every resume, and the link is cleared on every path past the empty check,
     * so each link is handled once.
     */
    private fun delayRouterPush() {
        GlobalScope.launch {
            delay(1000)
            GlobalScope.launch(Dispatchers.Main) {
                val shortcutString = SysNotifyReceiver.link
                // An empty link means no notification is pending.
                if (shortcutString.isEmpty()) return@launch
                // 通知栏信息
                val uri = Uri.parse(shortcutString)
                var exchangeTotal: String? = uri.getQueryParameter("coin_int")
                var adPayType: String? = uri.getQueryParameter("adtype_int")
                var msgRecordIds: String? = uri.getQueryParameter("notify_id_int")
                var msgShowIds: String? = uri.getQueryParameter("notify_show_id_int")
                var exchangeTotalNum = 0
                var adPayTypeNum = 0
                var msgRecordIdsNum = 0
                var msgShowIdsNum = 0
                var info = ""
                // A link whose numbers don't parse is dropped like any other failure below.
                try {
                // The coin path needs both coin_int and adtype_int; it then also requires
                // notify_id_int and notify_show_id_int, and a missing one throws into the catch,
                // which clears the link without navigating.
                if (exchangeTotal != null && adPayType != null) {
                    exchangeTotalNum = exchangeTotal.toInt()
                    adPayTypeNum = adPayType.toInt()
                    msgRecordIdsNum = msgRecordIds!!.toInt()
                    msgShowIdsNum = msgShowIds!!.toInt()
                    // 去掉 coin_int 起的参数，只保留跳转地址
                    var lastIndex = shortcutString.indexOf("coin_int") - 1
                    info = shortcutString.substring(0, lastIndex)
                } else {
                    info = shortcutString
                }
                    // Paths ending in "/index" are bottom tabs, so they go through the main
                    // service's switchFragment and the tab bar changes; any other path is pushed
                    // as a new page.
                    if (info.endsWith("/index")) {
                        // 底部导航页直接切换 tab
                        (KueRouter.service("/main/service") as? OnBottomNavigationSelected)?.switchFragment(
                            info
                        )
                    } else {
                        KueRouter.pushUri(info)
                    }
                    // 通知带金币时弹出领取弹窗，adtype 3 走视频广告
                    if (exchangeTotalNum > 0 && adPayTypeNum > 0) {
                        // Maps the notification ad type to the dialog type: 2 becomes 1, 3 becomes
                        // -1 and any other value becomes 0. For example adtype_int=1 gives dialog
                        // type 0, and adtype_int=3 takes the video branch below instead of the
                        // direct dialog.
                        val type = when (adPayTypeNum) {
                            2 -> 1
                            3 -> -1
                            else -> 0
                        }
                        // Plays the ad inside the main_pager container. Its callback claims the
                        // coin with the record and show ids and shows a plain coin dialog only for
                        // a positive result. The link is cleared here because the return skips the
                        // clear at the end.
                        if (type == -1) {
                            NormalAdDialogUtils.playVideoAd(
                                this@MainFragment,
                                requireView().findViewById<FrameLayout>(R.id.main_pager),
                                "in_notice_video"
                            ) {
                                SysNotifyRepository.claimCoin(msgRecordIdsNum, msgShowIdsNum, 0) { coin: Int? ->
                                    if (null != coin && coin > 0) {
                                        NormalAdDialogUtils.showCoinDialog(
                                            this@MainFragment, coin, 0, null, null, null,
                                            "in_notice_dialog", 0, null
                                        )
                                    }
                                }
                            }
                            SysNotifyReceiver.link = ""
                            return@launch
                        }
                        // Other types show the coin dialog at once with the parsed coin amount.
                        // Its last lambda claims the coin with the same ids and, when the claim
                        // yields a positive count, opens a second dialog with that count.
                        NormalAdDialogUtils.showCoinDialog(
                            this@MainFragment, exchangeTotalNum, type, "",
                            "金币翻倍",
                            "in_notice_video",
                            "in_notice_dialog",
                            0,
                            {
                                SysNotifyRepository.claimCoin(
                                    msgRecordIdsNum,
                                    msgShowIdsNum,
                                    0,
                                    { coin: Int? ->
                                        if (null != coin && coin > 0) {
                                            NormalAdDialogUtils.showCoinDialog(
                                                this@MainFragment, coin, 0, null, null, null,
                                                "in_notice_dialog", 0, null
                                            )
                                        }
                                    },
                                )
                            },
                        )
                    }
                } catch (ex: Exception) {
                    SysNotifyReceiver.link = ""
                }
                // 清除已处理的通知跳转
                SysNotifyReceiver.link = ""
            }
        }
    }


    /**
     * The dialog is due once the current time passes the per-user timestamp stored under
     * "onBackPress_" plus the UID. A missing key reads as 0, so a user with no stored time always
     * gets the dialog.
     */
    private fun isShowDialog(): Boolean {
        val dueTime = getSp(Kue.getKue())
            .getLong("onBackPress_" + Constants.getUID(), 0)
        return System.currentTimeMillis() > dueTime
    }

    /**
     * Queues a non-cancelable BackDialog under the key "back" at priority 1 in the "main" pool.
     * The pool decides when it appears: it is started in onFragmentFirstVisible and destroyed in
     * onDestroy.
     */
    private fun showDialog() {
        val manager = childFragmentManager ?: return
        val dialog = BackDialog.newInstance()
        dialog.isCancelable = false
        DialogPoolManager.create("main")
            .put(DialogPool.PriorityDialog(dialog, "back", manager, 1))
    }

    /**
     * 权限请求
     */
    private fun onPermissionRequested() {
        LogUtils.tag(TAG).i("权限请求 流程结束 设置widget 设置墙纸")
    }

    /**
     * 底部菜单图标
     */
    private val menuIcons = mapOf(
        "/module_walk/index" to R.drawable.skin_code_10000_src,
        "/module_news/index" to R.drawable.skin_code_10001_src,
        "/module_task/index" to R.drawable.skin_code_10002_src,
        "/module_task/page" to R.drawable.skin_code_10003_src,
        "/module_ks_video/index" to R.drawable.skin_code_10003_src,
        "/module_task/active" to R.drawable.skin_code_10004_src,
        "/module_mine/index" to R.drawable.skin_code_10005_src
    )

    /**
     * 底部菜单 id
     */
    private val menuIndexs = listOf(
        R.id.navigation_0,
        R.id.navigation_1,
        R.id.navigation_2,
        R.id.navigation_3,
        R.id.navigation_4
    )


    /**
     * Adds a tab page to main_pager before the user selects it, so the page is created early. The
     * remove runs in its own transaction, committed before the add. A page that is already added
     * is left as it is, and the transaction commits with nothing in it. commitAllowingStateLoss
     * lets this run even after the state is saved.
     */
    private fun preLoadFragment(position: Int) {
        val ft = childFragmentManager.beginTransaction()
        val fragment = mFragments.get(position)
        if (!fragment.isAdded) {
            LogUtils.e("TaskFragment", "preLoadFragment")
            childFragmentManager.beginTransaction().remove(fragment).commit()
            ft.add(com.zm.shiji.R.id.main_pager, fragment)
        }
        ft.commitAllowingStateLoss()
    }

    /**
     * Returns at once when the position is already shown. An out-of-range position throws at the
     * lookup before lastIndex changes and is only logged. Otherwise it hides every added page but
     * the target, records the position, ends the old page's timer, adds the target on first use,
     * shows it and starts its timer.
     */
    private fun setFragmentPosition(position: Int) {
        try {
            if (lastIndex == position) return
            val ft = childFragmentManager.beginTransaction()
            val to = mFragments[position]
            val from: Fragment? = if (lastIndex >= 0) mFragments[lastIndex] else null
            mFragments.filter { it != to && it.isAdded }.forEach { ft.hide(it) }
            lastIndex = position
            from?.let { ft.hide(it) }

            (from as? TabFragment)?.apply {
                PageTimer.onPageEnd(pageName)
            }
            if (!to.isAdded) {
                //add Fragment
                childFragmentManager.beginTransaction().remove(to).commitAllowingStateLoss()
                ft.add(com.zm.shiji.R.id.main_pager, to)

            }
            ft.show(to)
            ft.commitAllowingStateLoss()
            (to as? TabFragment)?.apply {
                PageTimer.onPageStart(pageName)
            }
            // Task tabs (paths starting with /module_task/index or /module_task/active) are
            // refreshed on every switch to them. The page is cast to ITaskFragment, so such a
            // tab's page must implement it.
            kotlin.run {
                val menuId = menuIds[position]
                if (menuId != null && (menuId.startsWith("/module_task/index") || menuId.startsWith(
                        "/module_task/active"
                    ))
                ) {
                    (to as ITaskFragment).refresh()
                }
            }
        } catch (e: IndexOutOfBoundsException) {
            Log.e(TAG, e.toString())
        }
    }


    /**
     * Set by the sticky qid-change event and consumed by the next selection of the walk tab
     * (navigation_0), which then posts its own event.
     */
    private var QIDIsChanged: AtomicBoolean = AtomicBoolean(false)

    /**
     * Finds the tapped item's position by matching ids across the menu and switches to it.
     * Returning true lets the view mark the item as selected.
     */
    private val mOnNavigationItemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item: MenuItem ->
            z.c.d()
            val bottomNavigationView: BottomNavigationView =
                requireView().findViewById(R.id.bottom_navigation)
            // The inclusive range from 0 to size minus one covers every menu item.
            val menuSize = bottomNavigationView.menu.size() - 1
            val menuItems = bottomNavigationView.menu
            for (i in 0..menuSize) {
                val menuItem = menuItems.getItem(i)
                if (item.itemId == menuItem.itemId) {
                    setFragmentPosition(i)
                    if (item.itemId == R.id.navigation_0 && consumerQIDIsChanged()) {
                        LiveEventBus.get("key_myapplication_qid_change_only_walkfragment", Boolean::class.java)
                            .post(true)
                    }
                }
            }
            true
        }

    /**
     * The status bar setup is posted to the main thread, so it runs after onCreate returns and is
     * skipped if the fragment has no activity by then. pushGO runs here, so its bus observers are
     * registered once per fragment instance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GlobalScope.launch(Dispatchers.Main) {
            if (activity != null) {
                ImmersiveModeUtil.quitFullScreen(activity!!)
                ImmersiveModeUtil.setStatusBarTransparent(activity!!)
                ImmersiveModeUtil.setStatusBarDarkMode(activity!!, true)
            }
        }
        pushGO()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_main, container, false)
        return view
    }

    /**
     * Ends the "main" dialog pool that showDialog and onFragmentFirstVisible create.
     */
    override fun onDestroy() {
        super.onDestroy()

        DialogPoolManager.destroy("main")
    }

    /**
     * The skin applier holds the bottom navigation view, so it is unregistered with the view. The
     * check is needed because the applier is only set once the tabs arrive.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (this::mainSkinnable.isInitialized) {
            SkinManager.getInstance().unregister(mainSkinnable)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    /**
     * Runs once, when the page first becomes visible: it starts the dialog pool, registers every
     * observer and requests the tab list.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        LogUtils.tag("MainFragment").i("onFragmentFirstVisible")
        // The home page's dialogs (the back dialog) wait in the "main" pool until it starts.
        DialogPoolManager.create("main").start()

        Beta.checkUpgrade(false, false)

        // Observed sticky, so a QID change posted before this point still sets the flag.
        LiveEventBus.get("key_myapplication_qid_change", Boolean::class.java).observeSticky(this,
            Observer<Boolean> {
                LogUtils.tag("qidChange").i("MainFragment qid changed  OperateManager.loadConfig()")
                QIDIsChanged.set(true)
            })

        activity?.let {
            // The result comes back through OnActivityResultLiveData below, matched by
            // BATTERY_REQUEST_CODE (5).
            BatteryOptimizationPrompt.request(it, BATTERY_REQUEST_CODE)
        }

        LogUtils.tag(TAG)
            .i("dialog sort : 用户协议已展示过，请求广告权限，定位权限，设置壁纸")
        // On a cold start the online reports run on a worker thread after 3 seconds, then the
        // cold-start state is ended, so they go out once per cold start; reportColdStart runs
        // right away.
        if (MyApplication.isColdStart()) {
            ZMThreadUtils.runDelayInSubThread(3000) {
                LogUtils.tag("report online").d("MainFragment 冷启动 onLine 上报 ")
                DataReportHelper.reportEvent("", mapOf("campaign_id" to "app_active"))
                EventReporter.report("online", emptyList(), "View:MainFragment")
                MyApplication.endColdStart()
            }

            ReportUtils.reportColdStart()
        }

        if (activity != null) {
            BaseActivity.activity.window.decorView.background =
                ColorDrawable(ContextCompat.getColor(activity!!, R.color.light_white))
            ImmersiveModeUtil.quitFullScreen(activity!!);
            ImmersiveModeUtil.setStatusBarTransparent(activity!!);
            ImmersiveModeUtil.setStatusBarDarkMode(activity!!, true);
        }

        // Each time the tab list is published, this fills the menu items, menuIds and mFragments,
        // registers a new skin applier for those tabs and preloads the task tabs. It then selects
        // the first item, which goes through the listener and shows page 0.
        viewModel.navTabs.observe(this, Observer {
            val bottomNavigationView: BottomNavigationView =
                requireView().findViewById(R.id.bottom_navigation)
            val menu = bottomNavigationView.menu
            // The tabs with a page, in menu order: a tab whose path gives no page takes no menu
            // slot, so the menu, menuIds and mFragments share one index.
            val tabs = mutableListOf<NavTabEntity>()
            it?.forEach { bean ->
                val mapByUri = router.getMapByUri(bean.path)
                val path = bean.path.substringBefore("?")
                router.getFragment(path, mapByUri)?.let { fragment ->
                    val index = tabs.size
                    tabs.add(bean)
                    menuIds[index] = path
                    // At most five tabs fit, since menuIndexs holds five ids. Each path that has a
                    // page must also be in menuIcons, because getValue throws for a missing key.
                    menu.findItem(menuIndexs[index]).run {
                        title = bean.name
                        setIcon(menuIcons.getValue(path))
                        isVisible = true
                    }
                    mFragments.add(fragment)
                }
            }
            kotlin.run {
                // The old applier is unregistered before it is replaced, so only the current tab
                // set is skinned.
                if (this@MainFragment::mainSkinnable.isInitialized) {
                    SkinManager.getInstance().unregister(mainSkinnable)
                }
                mainSkinnable = MainMenuSkinnable(
                    requireView().findViewById(R.id.bottom_navigation),
                    tabs,
                    menuIndexs,
                    menuIcons
                )
                SkinManager.getInstance().register(mainSkinnable)
            }
            tabs.forEachIndexed { index, resource ->
                LogUtils.e("TaskFragment", "path=${resource.path}")
                // Task tabs are preloaded, so their page exists before the first switch to them
                // refreshes it.
                if (resource.path.startsWith("/module_task/index") || resource.path.startsWith("/module_task/active")) {
                    preLoadFragment(index);
                }
                if (resource.path.startsWith("/module_news/index")) {
                    Constants.setKK(true);
                }
            }
            bottomNavigationView.apply {
                // The listener is attached before the first item is selected, so that initial
                // selection reaches setFragmentPosition.
                setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
            }
            bottomNavigationView.selectedItemId = menuIndexs[0]
        })
        // Clearing the tint keeps each icon's own colours from the skin drawables; the text colour
        // also comes from the current skin's resources.
        requireView().findViewById<BottomNavigationView>(R.id.bottom_navigation)
            .itemIconTintList = null
        (requireView().findViewById<BottomNavigationView>(R.id.bottom_navigation)).setItemTextColor(
            SkinManager.getInstance().getSkinResources()?.getColorStateList(
                requireContext(),
                R.color.skin_main_tab_color
            )
        )
        // Requested after the observer above is in place, so the result reaches it.
        viewModel.loadNavTabs()

        OnActivityResultLiveData.observe(this, Observer<ActivityResult> {
            LogUtils.debug(
                "BatteryTag",
                "onActivityResult requestCode=${it.requestCode},resultCode=${it.resultCode}"
            )
            if (it.requestCode == BATTERY_REQUEST_CODE) {
                activity?.let {
                    BatteryOptimizationPrompt.checkAllowed(it)
                }
            }
        })

        // 热启动时处理后台运行相关弹窗
        HotStartLiveData.observe(this, Observer<Boolean> {
            LogUtils.debug("BatteryTag", "热启 去执行后台运行弹窗相关逻辑")
            activity?.let {
                BatteryOptimizationPrompt.checkAllowed(it)
            }
        })


        // Switches to the second tab. Setting selectedItemId then fires the listener, whose
        // setFragmentPosition(1) returns early because lastIndex is already 1.
        LiveEventBus.get("tab_update", Boolean::class.java)
            .observeSticky(this, Observer {
                setFragmentPosition(1)
                requireView().findViewById<BottomNavigationView>(R.id.bottom_navigation)
                    .run {
                        selectedItemId = menuIndexs[1]
                    }
            })
    }


    private val BATTERY_REQUEST_CODE = 5


    private var locationAble = false

    /**
     * Ends the main page timer; onVisible starts it again.
     */
    override fun onHidden() {
        super.onHidden()
        PageTimer.onPageEnd("main_page")
    }

    /**
     * Ends the timers of the current tab and of the main page; onResume restarts the tab's timer.
     */
    override fun onPause() {
        super.onPause()
        ((if (lastIndex >= 0) mFragments[lastIndex] else null) as? TabFragment)?.apply {
            PageTimer.onPageEnd(pageName)
        }
        PageTimer.onPageEnd("main_page")
    }

    override fun onVisible() {
        super.onVisible()
        PageTimer.onPageStart("main_page")
        Constants.setCurrentIsNormalPage(true)
        LogUtils.debug("LAUNCHER", "当前已进入用户版界面")
        ReportUtils.reportPageMode(false)

    }

    private var isFirstResume = true
    /**
     * The tab timer restart is skipped on the first resume, because onPause has not yet ended any
     * timer.
     */
    override fun onResume() {
        super.onResume()

        Constants.setCurrentIsNormalPage(true)
        // Runs on every resume, so a notification link set while the app was away is handled when
        // it comes back.
        delayRouterPush()

        if (!isFirstResume) {
            ((if (lastIndex >= 0) mFragments[lastIndex] else null) as? TabFragment)?.apply {
                PageTimer.onPageStart(pageName)
            }
        }
        isFirstResume = false
    }


    /**
     * Reads shortcutId (-1 when absent) and push from the launching intent on the main thread and
     * reports the shortcut click.
     */
    fun pushGO() {
        GlobalScope.launch(Dispatchers.Main) {
            var key: Int? =
                activity?.intent?.getIntExtra("shortcutId", -1)
            if (key != -1) {
                EventReporter.report(
                    "user_action",
                    listOf(
                        "shortcut",
                        "shortcut_click",
                        "null",
                        "null",
                        "$key"
                    )
                )
            }

            var push: String? = activity?.intent?.getStringExtra("push")
            LogUtils.tag("KueRouter").d("main PUSHGO = $push")
            // A non-empty push first brings the main page forward if it isn't current, then lets
            // the main service route the URL. The extra and the stored intent key and value are
            // then cleared, so a later call does not replay it.
            if (!push.isNullOrEmpty()) {
                if (KueRouter.currentFragment != this@MainFragment) {
                    router.forward(APP_MAIN)
                }
                (KueRouter.service("/main/service") as? OnBottomNavigationSelected)?.pushJumpRouterByUrl(
                    push
                )
                activity?.intent?.removeExtra("push")
                Constants.setIntentKey("none")
                Constants.setIntentValue("")
            }
            // The login observer is registered one second later. A sticky true opens the login
            // page and posts false, so the stored value does not open it again for a later
            // observer.
            delay(1000)
            LiveEventBus.get("login", Boolean::class.java).observeSticky(this@MainFragment, Observer {
                if (it == true) {
                    LiveEventBus
                        .get("login", Boolean::class.java)
                        .post(false)
                    KueRouter.push("/module_mine/index/login")
                }
            })
        }

        // Intents posted later on the bus go through the same shortcut report and push routing,
        // but without bringing the main page forward first.
        LiveEventBus.get("PUSHGO", Intent::class.java).observeSticky(this, Observer {
            var key = it.getIntExtra("shortcutId", -1)
            if (key != -1) {
                EventReporter.report(
                    "user_action",
                    listOf(
                        "shortcut",
                        "shortcut_click",
                        "null",
                        "null",
                        "$key"
                    )
                )
            }

            var push: String? = it.getStringExtra("push")
            LogUtils.tag("startTrack").d("MainFragment observeSticky SP.PUSHGO = $push")
            if (!push.isNullOrEmpty()) {
                (KueRouter.service("/main/service") as? OnBottomNavigationSelected)?.pushJumpRouterByUrl(
                    push
                )
                activity?.intent?.removeExtra("push")
                Constants.setIntentKey("none")
                Constants.setIntentValue("")
            }
        })
    }

    /**
     * Marks the app as in the foreground and opens both use-time windows with the current time;
     * onStop closes them.
     */
    override fun onStart() {
        super.onStart()
        DataReportHelper.run {
            report("device", "app_foreground")
            report(
                "read",
                "use_time_3m",
                "app_foreground",
                "${System.currentTimeMillis()}"
            )
            report(
                "read",
                "use_time_once",
                "app_foreground",
                "${System.currentTimeMillis()}"
            )
        }
    }

    /**
     * Closes the use-time windows with the current time and marks the app as in the background,
     * pairing with onStart.
     */
    override fun onStop() {
        super.onStop()
        DataReportHelper.run {
            report("read", "use_time_3m", "use_time_3m", "${System.currentTimeMillis()}")
            report(
                "read",
                "use_time_once",
                "app_background",
                "${System.currentTimeMillis()}"
            )
            report("device", "app_background")
        }
    }


    /**
     * 把显示状态的变化传给当前 tab 页
     */
    override fun onHiddenChanged(hidden: Boolean) {
        // Passes the change only to the current page, and only when lastIndex points into
        // mFragments.
        super.onHiddenChanged(hidden)
        if (mFragments.size > lastIndex && lastIndex != -1) {
            mFragments[lastIndex].onHiddenChanged(hidden)
        }
    }

    /**
     * 切换到路径对应的底部导航 tab
     *
     * @param path
     * @return
     */
    internal fun switchFragment(path: String): Fragment? {
        // Returns null when there are no tabs. For an exact path match it brings the main page
        // forward and selects that menu item, so the listener shows the page, and returns it.
        // Example: with menuIds {0: "/module_walk/index", 1: "/module_news/index"},
        // "/module_news/index" selects navigation_1 and returns mFragments[1]. With no match it
        // returns the first page and changes nothing.
        var fragment: Fragment
        if (mFragments.isEmpty())
            return null
        else
            fragment = mFragments[0]
        for ((index, entry) in menuIds.entries.withIndex()) {
            if (entry.value == path) {
                if (KueRouter.currentFragment != this@MainFragment) {
                    KueRouter.forward(APP_MAIN)
                }
                view?.findViewById<BottomNavigationView>(
                    R.id.bottom_navigation
                )?.run {
                    selectedItemId = menuIndexs[index]
                }
                fragment = mFragments[index]
                break
            }
        }
        return fragment
    }

    /**
     * 按路径取底部导航对应的 fragment
     */
    internal fun getBottomNavigationFragment(path: String): Fragment? {
        // Same lookup as switchFragment, but it neither navigates nor changes the selection.
        var fragment: Fragment
        if (mFragments.isEmpty())
            return null
        else
            fragment = mFragments[0]
        for ((index, entry) in menuIds.entries.withIndex()) {
            if (entry.value == path) {
                fragment = mFragments[index]
                break
            }
        }
        return fragment
    }

    var name = "";
    private var cityId = ""
    private fun setDataAndRefresh(name: String, cityId: String) {
        this@MainFragment.name = name
        this@MainFragment.cityId = cityId
    }

    /**
     * Always consumes the key. When the dialog is due it is queued. Otherwise the first press
     * shows a toast 300 px above the bottom and records the time, and a second press within 5 s
     * starts the home screen. Example: a press at t=0 shows the toast, at t=3000 goes home, and at
     * t=6000 shows the toast again.
     */
    override fun onBackPressed(): Boolean {
        EventReporter.report(
            "user_action",
            listOf(
                "mysterious_box",
                "back",
                "null",
                "null"
            )
        )
        if (isShowDialog()) {
            showDialog()
            //表示返回键 不要再传递了
            return true
        } else {
            if (System.currentTimeMillis() - lastBackPressed < 5000) {
                super.onBackPressed()
                //去后台
                val intent = Intent(Intent.ACTION_MAIN)
                intent.addCategory(Intent.CATEGORY_HOME)
                startActivity(intent)
            } else {
                var toast: Toast =
                    Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.BOTTOM, 0, 300)
                toast.show()
                lastBackPressed = System.currentTimeMillis()
            }
            return true
        }
    }

    /**
     * Set in the navTabs observer; readers check isInitialized before they unregister it.
     */
    lateinit var mainSkinnable: SkinApplicable

}
