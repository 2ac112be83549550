/*
 * Shows the walking page: a four-page tip carousel, the step total with a progress bar capped at
 * 4000, distance, time and calories, a recent-records list and the top three of a ranking. A
 * shared HwRunViewModel supplies steps, records and ranking through observers set up in
 * onActivityCreated, and the fragment asks it to load them. When the page first becomes visible,
 * it starts and binds the local step service. Once connected, a Handler polls the service every
 * three seconds, shows each poll's step gain as a speed and writes the raised total back through
 * the view model. onDestroy stops the poll and unbinds.
 */
package com.zm.sport_zy.fragment

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.RemoteException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.zm.common.BaseActivity
import com.zm.common.BaseFragment
import com.zm.module.walk.core.ISportStepInterface
import com.zm.module.walk.core.SportStepJsonUtils
import com.zm.module.walk.core.TodayStepService
import com.zm.sport_zy.R
import com.zm.sport_zy.adapter.KotlinDataAdapter
import com.zm.sport_zy.adapter.ManyPictureAdapter
import com.zm.sport_zy.entity.RecordEntity
import com.zm.sport_zy.model.HwRunViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ZyJZFragment : BaseFragment() {

    companion object {
        fun newInstance(): ZyJZFragment {
            return ZyJZFragment()
        }
    }

    /**
     * Scoped to the host activity, so other fragments of that activity get the same instance and
     * its data; activity!! throws if this is first read while the fragment is detached.
     */
    private val viewModel: HwRunViewModel by lazy {
        ViewModelProviders.of(activity!!).get(HwRunViewModel::class.java)
    }
    /**
     * Service reading at the last accepted poll; each poll's gain is measured against it.
     */
    private var lastSteps = 0L
    /**
     * Service reading at connection time; lastSteps minus this gives the steps counted since
     * binding, which drive distance, time and calories.
     */
    private var startSteps = 0L
    private var stepService: ISportStepInterface? = null
    /**
     * Carousel page, kept within 0 to 3 by the two arrow buttons, which are the only code that
     * changes it.
     */
    private var pageIndex = 0
    /**
     * Last step total seen from the view model; refreshSpeed adds a positive poll gain to it
     * before saving.
     */
    private var savedSteps = 0L
    /**
     * Created with the fragment, so it runs on the looper of the constructing thread; message 0 is
     * the poll.
     */
    private val handler: Handler = Handler(StepMessageCallback())
    /**
     * Gates refreshSpeed; it starts true and nothing in this class sets it false.
     */
    private var isRecording = true
    /**
     * Kept so that onDestroy can unbind the same connection it bound.
     */
    private var serviceConnection: ServiceConnection? = null
    override fun supportNotchScreen(): Boolean {
        return false
    }

    // Polls the step service and reschedules itself every 3 seconds
    inner class StepMessageCallback : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            when (msg.what) {
                0 -> {
                    if (null != stepService) {
                        var steps = 0
                        try {
                            steps = stepService!!.currentTimeSportStep
                        } catch (e: RemoteException) {
                            // steps stays 0 when the service call fails
                        }
                        // Example: lastSteps 100 and a reading of 130 give a gain of 30. A lower
                        // reading, such as the 0 left after a failed call, is ignored, and
                        // lastSteps keeps its value.
                        val speed = steps - lastSteps
                        if (steps.toLong() >= lastSteps) {
                            refreshSpeed(speed)
                            lastSteps = steps.toLong()
                        }
                    }
                    // Rescheduled even while stepService is null or the reading fell, so the poll
                    // keeps running until onDestroy removes message 0.
                    handler.sendEmptyMessageDelayed(0, 3000)
                }
            }
            // Returning false lets the Handler's own handleMessage run too, which is empty for a
            // plain Handler.
            return false
        }
    }


    /**
     * Shows one three-second poll's step gain as a speed and saves the raised total. A gain of 30
     * displays as 30 × 0.6 × 1.2 = 21.60. A zero gain updates the text but saves nothing.
     */
    private fun refreshSpeed(speed: Long = 0) {
        if (isRecording) {
            val speedTV = view?.findViewById<TextView>(R.id.running_speed)
            speedTV?.apply {
                text = String.format("%.2f", speed * 0.6 * 1.2)
            }
            if (speed > 0) {
                viewModel.saveSteps(savedSteps + speed)
            }
        }
    }

    /**
     * Turns a seconds string into H:MM:SS, with hours unpadded. Example: "3725.9" truncates to
     * 3725, giving 1 hour, then 125 seconds left, which is 2 minutes and 5 seconds, so the result
     * is "1:02:05". A string that does not parse yields "0:00:00".
     */
    fun formatDuration(s: String): String {
        val durationLong = try {
            s.toDouble().toLong()
        } catch (e: Throwable) {
            0L
        }

        val h: Long = durationLong / 3600
        val mod = durationLong % 3600
        val m: Long = mod / 60
        val sec = mod % 60

        return "$h:${if (m >= 10) "$m" else "0$m"}:${if (sec >= 10) "$sec" else "0$sec"}"
    }

    /**
     * Wires the rank and clock buttons, the carousel and every view-model observer, then requests
     * the ranking and the saved steps.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<ImageView>(R.id.hw_jz_btn_rank).setOnClickListener {
            router.push("/sport_zy/zy_rank", mapOf("title" to "今日走路排行榜"))
        }
        requireView().findViewById<LinearLayout>(R.id.hw_dd_btn_clock).setOnClickListener {
            router.push("/sport_zy/zy_clock")
        }
        val data =
            listOf(
                resources.getString(R.string.ahw_jz_text0),
                resources.getString(R.string.ahw_jz_text1),
                resources.getString(R.string.ahw_jz_text2),
                resources.getString(R.string.ahw_jz_text3)
            )
        val adapter = ManyPictureAdapter(activity!!, data)
        requireView().findViewById<ViewPager>(R.id.hw_jz_vp).apply {
            this.adapter = adapter
            // Restores the page index when the view is rebuilt; the modulo keeps it within the
            // four pages.
            currentItem = pageIndex % 4
        }
        requireView().findViewById<TextView>(R.id.hw_jz_vp_forward).setOnClickListener {
            // Clamps at 0, restores the next arrow's active color, and greys this arrow once the
            // first page is reached.
            pageIndex--
            if (pageIndex < 0) {
                pageIndex = 0
            }
            requireView().findViewById<TextView>(R.id.hw_jz_vp_next).setTextColor(resources.getColor(R.color.color_F96600))
            if (pageIndex == 0) {
                requireView().findViewById<TextView>(R.id.hw_jz_vp_forward).setTextColor(resources.getColor(R.color.gray))
            }
            requireView().findViewById<ViewPager>(R.id.hw_jz_vp).currentItem = pageIndex
        }
        requireView().findViewById<TextView>(R.id.hw_jz_vp_next).setOnClickListener {
            // Mirrors the back arrow: clamps at 3, the last of the four pages, and greys itself
            // there.
            pageIndex++
            if (pageIndex > 3) {
                pageIndex = 3
            }
            requireView().findViewById<TextView>(R.id.hw_jz_vp_forward).setTextColor(
                resources.getColor(
                    R.color.color_F96600
                )
            )
            if (pageIndex == 3) {
                requireView().findViewById<TextView>(R.id.hw_jz_vp_next)
                    .setTextColor(resources.getColor(R.color.gray))
            }
            requireView().findViewById<ViewPager>(R.id.hw_jz_vp).currentItem = pageIndex
        }
        // Each emitted list gets a fresh layout manager and adapter, and then the page scrolls
        // back to the top.
        viewModel.recordList.observe(this, androidx.lifecycle.Observer {
            val linearLayoutManager = LinearLayoutManager(activity)
            requireView().findViewById<RecyclerView>(R.id.hw_jz_rank_list).layoutManager =
                linearLayoutManager
            val adapter =
                KotlinDataAdapter.Builder<RecordEntity>()
                    .setData(it)
                    .setLayoutId(R.layout.item_record)
                    .bindData { itemView, itemData ->
                        itemView.findViewById<TextView>(R.id.hw_jz_time).text = itemData.date
                        itemView.findViewById<TextView>(R.id.hw_run_distance).text =
                            itemData.kilometres
                        itemView.findViewById<TextView>(R.id.hw_run_time).text =
                            formatDuration(itemData.duration)
                        itemView.findViewById<TextView>(R.id.hw_run_kcal).text = itemData.calories
                    }
                    .build()
            requireView().findViewById<RecyclerView>(R.id.hw_jz_rank_list).adapter = adapter
            requireView().findViewById<NestedScrollView>(R.id.hw_jz_view).smoothScrollTo(0, 0)
        })
        viewModel.stepCount.observe(this, androidx.lifecycle.Observer {
            // steps counted by the local service since it was bound
            val boundSteps = lastSteps - startSteps
            // Example: a connection reading of 500 and a last poll of 620 give 120 steps for
            // distance, time and calories, while the step text shows the view model total.
            val distance = SportStepJsonUtils.getDistanceByStep(boundSteps)
            val stepTime = SportStepJsonUtils.getTimeByStep(boundSteps)
            requireView().findViewById<TextView>(R.id.hw_jz_step).text = "$it"
            requireView().findViewById<TextView>(R.id.hw_run_distance).text = distance
            requireView().findViewById<TextView>(R.id.hw_run_time).text = stepTime
            requireView().findViewById<TextView>(R.id.hw_run_kcal).text =
                SportStepJsonUtils.getCalorieByStep(boundSteps)
            var progress = it
            // Capped at 4000 before being set on the progress bar.
            if (progress > 4000) {
                progress = 4000
            }
            requireView().findViewById<ProgressBar>(R.id.hw_jz_progress).progress = progress.toInt()
            // Keeps savedSteps in step with the view model so refreshSpeed adds the next gain to
            // the current total.
            savedSteps = it.toLong()
        })
        // Seeds savedSteps from any value already held, or 0 if there is none, before the observer
        // first delivers.
        savedSteps = viewModel.stepCount.value?.toLong() ?: 0
        viewModel.rankList.observe(this, androidx.lifecycle.Observer {
            // Reads the first three entries, so the list must hold at least three.
            Glide.with(activity!!).load(it[0].headimgurl)
                .into(requireView().findViewById<ImageView>(R.id.hw_run_img1))
            Glide.with(activity!!).load(it[1].headimgurl)
                .into(requireView().findViewById<ImageView>(R.id.hw_run_img2))
            Glide.with(activity!!).load(it[2].headimgurl)
                .into(requireView().findViewById<ImageView>(R.id.hw_run_img3))
            requireView().findViewById<TextView>(R.id.hw_run_name1).text = it[0].nickname
            requireView().findViewById<TextView>(R.id.hw_run_name2).text = it[1].nickname
            requireView().findViewById<TextView>(R.id.hw_run_name3).text = it[2].nickname
        })
        // The observers are attached before these loads, so their results reach the views.
        viewModel.loadRankList()
        viewModel.loadSavedSteps()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.hw_jz_fragment, container, false)
    }

    override fun onDestroy() {
        // Stops the three-second poll and unbinds the step service so neither holds this fragment
        // once it is destroyed.
        handler.removeMessages(0)
        // serviceConnection is null if the page never became visible, and then nothing is unbound.
        serviceConnection?.let { activity?.unbindService(it) }
        super.onDestroy()
    }

    /**
     * Does the same scroll-to-top and record reload as onResume when the page is shown again.
     */
    override fun onFragmentBackVisible() {
        super.onFragmentBackVisible()
        requireView().findViewById<NestedScrollView>(R.id.hw_jz_view).smoothScrollTo(0, 0)
        viewModel.loadRecordList()
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // Starting the service as well as binding it keeps it running after unbind; from Android O
        // it must be started as a foreground service.
        val intent = Intent(BaseActivity.activity, TodayStepService::class.java)
        intent.action = "android.intent.action.RESPOND_VIA_MESSAGE"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BaseActivity.activity.startForegroundService(intent)
        } else {
            BaseActivity.activity.startService(intent)
        }
        BaseActivity.activity.bindService(
            intent,
            object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName, service: IBinder) {
                    // Runs the setup on the main thread, along with the poll that reads these
                    // fields.
                    GlobalScope.launch(Dispatchers.Main) {
                        stepService = ISportStepInterface.Stub.asInterface(service)
                        try {
                            val step = stepService!!.currentTimeSportStep
                            // A reading of 0 leaves both baselines unchanged, so the first poll
                            // measures from whatever lastSteps already held.
                            if (step > 0) {
                                lastSteps = step.toLong()
                                startSteps = step.toLong()
                            }
                        } catch (e: RemoteException) {
                            e.printStackTrace()
                        }
                        // Polling starts only after the first connection. A further
                        // onServiceConnected restarts the one poll rather than queueing a second.
                        handler.removeMessages(0)
                        handler.sendEmptyMessageDelayed(0, 3000)
                    }
                }

                // Nothing is reset here; stepService keeps its last value until onServiceConnected
                // replaces it.
                override fun onServiceDisconnected(name: ComponentName) {
                }
            }.also { serviceConnection = it },
            Context.BIND_AUTO_CREATE
        )
    }

    /**
     * Scrolls to the top and reloads the records whenever the page is hidden or shown.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        requireView().findViewById<NestedScrollView>(R.id.hw_jz_view).smoothScrollTo(0, 0)
        viewModel.loadRecordList()
    }

    /**
     * Each return to the foreground reloads the records, which feed the recordList observer.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<NestedScrollView>(R.id.hw_jz_view).smoothScrollTo(0, 0)
        viewModel.loadRecordList()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The pager can set the hint before onCreateView, while the page is not yet attached; then
        // there is nothing to scroll, and onResume loads the records.
        val root = view ?: return
        root.findViewById<NestedScrollView>(R.id.hw_jz_view).smoothScrollTo(0, 0)
        viewModel.loadRecordList()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
