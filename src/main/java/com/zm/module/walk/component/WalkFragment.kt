package com.zm.module.walk.component

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.edit
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.gl.module.walk.kingdialog.KingDialogManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.ys.peaswalk.component.WidgetProvider
import com.zm.common.Kue
import com.zm.common.TabFragment
import com.zm.common.utils.DialogPoolManager
import com.zm.module.walk.R
import com.zm.module.walk.adapter.ActivityAdapter
import com.zm.module.walk.adapter.ActivityPagerAdapter
import com.zm.module.walk.core.ISportStepInterface
import com.zm.module.walk.core.TodayStepService
import com.zm.module.walk.data.TaskEntity
import com.zm.module.walk.viewmodeule.WalkViewModel
import component.XYScrollView
import configs.Constants
import configs.getSp
import helpers.DataReportHelper
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The walk tab: today's steps from the step service, the floating coins and red packet that pay
 * after a video, the campaign bubble, the newcomer red packet and the server's strategy dialogs.
 */
@Route(path = "/module_walk/index")
class WalkFragment : TabFragment() {
    val viewModel: WalkViewModel by lazy { ViewModelProviders.of(this).get(WalkViewModel::class.java) }

    var iSportStepInterface: ISportStepInterface? = null
    /**
     * mStepSum is mInitStep plus the service's own count, which is kept in mOrigin. For example,
     * 3000 kept plus 250 counted gives 3250.
     */
    var mInitStep = 0L
    var mStepSum = 0L
    var mOrigin = 0L
    var lastStepCount = 0L

    val btnAnimatorList: ArrayList<Animator?> by lazy { WalkFragmentBtnAnimatorList() }
    val mNewcomerDialog = NewcomerDialog()
    /** True when the page found the newcomer task itself, false when a notification brought the user. */
    var newComerEntrance = true

    private val scope = MainScope()
    private val coinIds = intArrayOf(R.id.coin0, R.id.coin1, R.id.coin2, R.id.coin3)
    private val activityPagerAdapter = ActivityPagerAdapter()

    /** Reads the service's count, keeps it as "StepSum", shows it and saves it to the server. */
    val refreshStepRunnable = Runnable {
        // A missing service, a null answer or a failed binder call ends the run and leaves the
        // kept sum, the display and the server as they were.
        val step = try {
            iSportStepInterface?.currentTimeSportStep?.toLong()
        } catch (e: RemoteException) {
            null
        } ?: return@Runnable
        mOrigin = step
        mStepSum = mInitStep + step
        Kue.kue.getSp().edit { putLong("StepSum", mStepSum) }
        updateStepCount()
        viewModel.saveStep(mOrigin, mStepSum)
    }

    private val stepConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // A null binder leaves the fragment without a service.
            WalkFragmentInitStepServiceConnected(this@WalkFragment, service ?: return).onConnected()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // After this, refreshStepRunnable returns early until the service connects again.
            iSportStepInterface = null
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_walk, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The "NEWCOMER" broadcasts are kept, for the notification and its receiver.
        LiveEventBus.get("NEWCOMER", Boolean::class.java).observe(this, Observer {
            // Anything but true is stored as false.
            Kue.kue.getSp().edit { putBoolean("NEWCOMER", it == true) }
        })
        initStepService()
        initFloatCoins(view)
        observe(view)
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // The "main" pool, where the newcomer dialog is queued, is started before the tasks are
        // loaded.
        DialogPoolManager.create("main").start()
        viewModel.loadRandomCoins()
        viewModel.loadFloatRedPackage()
        viewModel.refreshActivityCoin()
        viewModel.loadCanExchangeCoin()
        viewModel.loadTasks()
        viewModel.refreshActivityList()
        viewModel.refreshCalendar()
        KingDialogManager.getInstance().load(this)
    }

    private fun initStepService() {
        // The service is bound through the application context, so onDestroy must unbind through
        // the same one.
        val context = requireContext().applicationContext
        val intent = Intent(context, TodayStepService::class.java)
        // From Android 8 a background start must be a foreground one. TodayStepService calls
        // startForeground in onStartCommand to meet that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(intent) else context.startService(intent)
        // The service is both started and bound, so it keeps running after the unbind in
        // onDestroy.
        context.bindService(intent, stepConnection, Context.BIND_AUTO_CREATE)
    }

    private fun initFloatCoins(view: View) {
        val coinClick = WalkFragmentInitFloatCoinsCoinClick(this)
        coinIds.forEach { view.findViewById<View>(it).setOnClickListener(coinClick) }
        view.findViewById<View>(R.id.float_red_package).setOnClickListener(WalkFragmentInitFloatRedPackageClick(this))
        view.findViewById<View>(R.id.activity_coin).setOnClickListener { viewModel.onActivityBubbleClick() }
        view.findViewById<XYScrollView>(R.id.sv_xy).onClickXYListener = WalkFragmentInitFloatCoinsXyClick()
        view.findViewById<View>(R.id.btn_walk_coin).setOnClickListener { viewModel.exchangeStep(mStepSum.toInt()) }
        // The animation coroutine runs in scope, which onDestroyView cancels.
        scope.launch { WalkFragmentInitFloatCoinsAnimation(this@WalkFragment).start(this) }
    }

    private fun observe(view: View) {
        // Each coin view shows the coin at its own index. Views past the list, or all of them on a
        // null list, are hidden but keep their space.
        viewModel.randomCoinList.observe(viewLifecycleOwner, Observer { list ->
            coinIds.forEachIndexed { index, id ->
                view.findViewById<TextView>(id).apply {
                    val coin = list?.getOrNull(index)
                    visibility = if (coin == null) View.INVISIBLE else View.VISIBLE
                    text = coin?.coin?.toString() ?: ""
                }
            }
        })
        // A paid coin is gone from the server's list.
        viewModel.addCoinResult.observe(viewLifecycleOwner, Observer { viewModel.loadRandomCoins() })
        // An empty or null list hides the red packet.
        viewModel.floatRedPackageData.observe(viewLifecycleOwner, Observer {
            view.findViewById<View>(R.id.float_red_package).visibility =
                if (it?.list.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
        })
        // A paid red packet reloads the list, and that may hide it.
        viewModel.floatRedPackageCoinResult.observe(viewLifecycleOwner, Observer { viewModel.loadFloatRedPackage() })
        viewModel.activityBubbleList.observe(viewLifecycleOwner, Observer {
            val visibility = if (it.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
            view.findViewById<View>(R.id.activity_coin).visibility = visibility
            view.findViewById<View>(R.id.activity_coin_text).visibility = visibility
        })
        // After an exchange, the coins that can still be exchanged are fetched again.
        viewModel.exchangeStepResult.observe(viewLifecycleOwner, Observer { viewModel.loadCanExchangeCoin() })
        viewModel.canExchangeCoinData.observe(viewLifecycleOwner, Observer {
            // A null answer shows 0.
            view.findViewById<TextView>(R.id.btn_walk_coin).text = getString(R.string.walk_exchange_coin, it?.coin ?: 0)
        })
        viewModel.taskList.observe(viewLifecycleOwner, Observer { handleTasks(it) })
        // The campaigns: the banner (a looping pager, its dots following the page) and the list.
        val pager = view.findViewById<ViewPager>(R.id.activity_pager).apply { adapter = activityPagerAdapter }
        val dots = view.findViewById<PageIndicatorView>(R.id.activity_indicator)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // The looping pager's positions run past the dot count, so the remainder picks the
            // dot. maxOf keeps the divisor at least 1 when there is no banner. With 3 dots, page 7
            // lights dot 1.
            override fun onPageSelected(position: Int) = dots.setSelectedPage(position % maxOf(1, activityPagerAdapter.getIndicatorCount()))
        })
        viewModel.newActivityAll.observe(viewLifecycleOwner, Observer {
            activityPagerAdapter.setItems(it?.banner)
            dots.initIndicator(activityPagerAdapter.getIndicatorCount())
            // The list half goes through activityList, so its own observer builds the adapter.
            viewModel.activityList.value = it?.list
        })
        viewModel.activityList.observe(viewLifecycleOwner, Observer {
            // A new adapter is set on each change. A null list shows an empty one.
            view.findViewById<RecyclerView>(R.id.activity_list).adapter = ActivityAdapter(it ?: emptyList())
        })
        // The widget shows the day's almanac and activity icon from the last answer kept here.
        viewModel.calendar.observe(viewLifecycleOwner, Observer {
            // A null answer leaves the kept calendar and the widget as they were.
            if (it == null) return@Observer
            Kue.kue.getSp().edit { putString("__calendar__", Constants.gson.toJson(it)) }
            WidgetProvider.updateActivity(requireContext(), update = true)
        })
    }

    /** The newcomer task's coin goes to the newcomer dialog; without one, the user is no newcomer. */
    private fun handleTasks(list: List<TaskEntity>?) {
        // Only the first newcomer task counts.
        val item = list?.firstOrNull { it.newcomer == true }
        if (item != null) {
            // Both jobs run in scope, so they stop when the view goes.
            scope.launch { WalkFragmentHandleTasksNewcomer(item, this@WalkFragment).start() }
        } else {
            scope.launch { WalkFragmentHandleTasksNoNewcomer().start() }
        }
    }

    /** The newcomer notification was tapped: look for the newcomer task again and show its red packet. */
    fun pushRGCS() {
        // WalkFragmentHandleTasksNewcomer reads this when it queues the dialog, which gives the
        // source "notice".
        newComerEntrance = false
        viewModel.loadTasks()
    }

    fun updateStepCount() {
        // Does nothing before the view exists or after it is gone.
        val view = view ?: return
        view.findViewById<TextView>(R.id.txt_walk_number).text = mStepSum.toString()
        // The ring fills at STEP_GOAL and stays full past it. 2500 steps give 25 and 12000 give
        // 100.
        view.findViewById<CirclePercentView>(R.id.walk_circle).setPercentage(minOf(100f, mStepSum * 100f / STEP_GOAL))
    }

    fun bubbleReport(event: String) {
        DataReportHelper.reportEvent(event, mapOf("campaign_id" to "qipao"))
    }

    /** Floats [view] up and down until the page goes. */
    fun floatAnim(view: View) {
        // Each animator is kept so onDestroyView can cancel it, because an infinite one never ends
        // by itself.
        btnAnimatorList.add(ObjectAnimator.ofFloat(view, "translationY", 0f, -12f).apply {
            duration = 1200
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            start()
        })
    }

    override fun onDestroyView() {
        // Animators are cancelled before the scope goes. The list is cleared so a new view starts
        // with none.
        btnAnimatorList.forEach { it?.cancel() }
        btnAnimatorList.clear()
        scope.cancel()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The service keeps running after this, because it was also started.
        requireContext().applicationContext.unbindService(stepConnection)
        super.onDestroy()
    }

    private companion object {
        /** The steps that fill the ring. */
        const val STEP_GOAL = 10000
    }
}
