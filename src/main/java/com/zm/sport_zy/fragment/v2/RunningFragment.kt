/*
 * Shows a running-session screen where start, pause, resume and stop buttons toggle a running flag
 * and a one-second clock. Step counts from a bound TodayStepService and an activity-scoped
 * HwRunViewModel drive the distance, time, calorie and speed readouts. When the fragment first
 * becomes visible, it starts and binds the service. The first connection reads a baseline into
 * lastStep and schedules two self-repeating handler polls, 3 s and 10 s apart. Each poll turns
 * step deltas into a speed figure and a new total for the view model, whose stepCount observer
 * refreshes the readouts and savedSteps.
 */
package com.zm.sport_zy.fragment.v2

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
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseActivity
import com.zm.common.BaseFragment
import com.zm.common.BestCountDownTimer
import com.zm.module.walk.core.ISportStepInterface
import com.zm.module.walk.core.SportStepJsonUtils
import com.zm.module.walk.core.TodayStepService
import com.zm.sport_zy.R
import com.zm.sport_zy.model.HwRunViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import kotlin.random.Random

@Route(path = "/sport_zy/running")
class RunningFragment : BaseFragment() {
    /**
     * Null until the first connection's coroutine sets it; both polls skip their work while it is
     * null.
     */
    private var stepService: ISportStepInterface? = null
    /**
     * Last step count read from the service; polls measure their delta against it and advance it
     * only when a read is larger.
     */
    private var lastStep: Long=0
    /**
     * Set once in onActivityCreated and not reset by stop, so readouts count from the value
     * present when the view was created.
     */
    private var initialSteps: Long = 0// 这次跑步的起始步数
    /**
     * Written only by the stepCount observer while running; updateSpeed adds each delta to it
     * before saving.
     */
    private var savedSteps: Long = 0// 最近一次观察到的步数
    /**
     * Shared gate for the stepCount observer, both polls and updateSpeed; only start and resume
     * set it to true.
     */
    private var running = false

    /**
     * Uses the no-looper constructor, so messages run on the looper of the thread that builds the
     * fragment; StepPollCallback handles both poll codes.
     */
    private val handler = Handler(StepPollCallback())
    /**
     * Lets onServiceConnected act on the first callback only; teardown sets it too.
     */
    private var ignoreConnections = false


    companion object {

        fun newInstance(): RunningFragment {
            return RunningFragment()
        }

        /**
         * Message codes for the two poll chains; each handled message re-queues the same code with
         * its own delay.
         */
        private const val MSG_SHORT_POLL = 0
        private const val MSG_LONG_POLL = 1

        private const val SHORT_POLL_DELAY_MS = 3000L
        private const val LONG_POLL_DELAY_MS = 10000L

    }

    /**
     * Scoped to the host activity, so every caller using the same activity gets this instance;
     * first touched in onActivityCreated, when activity is attached.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(activity!!).get(HwRunViewModel::class.java)
    }


    /**
     * Null until onFragmentFirstVisible binds, and set back to null after onDestroyView unbinds
     * it.
     */
    var serviceConnection: ServiceConnection? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.review_running_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view?.findViewById<Toolbar>(R.id.toolbar)?.run {
            setNavigationOnClickListener {
                router.back()
            }
        }
        // Readouts use the change since initialSteps: stepCount 1250 with initialSteps 1000 feeds
        // 250 steps to the distance, time and calorie helpers. Updates arriving while paused or
        // stopped are ignored and leave savedSteps unchanged.
        viewModel.stepCount.observe(this, Observer {
            if (running) {
                val distance = SportStepJsonUtils.getDistanceByStep(it - initialSteps)
                val time = SportStepJsonUtils.getTimeByStep(it - initialSteps)
                requireView().findViewById<TextView>(R.id.running_long).setText(distance)
                requireView().findViewById<TextView>(R.id.running_time).setText(time)
                requireView().findViewById<TextView>(R.id.running_kcal).setText(SportStepJsonUtils.getCalorieByStep((it - initialSteps)))
                savedSteps = it
            }
        })

        // Both start from the current view-model value, or 0 when there is none yet, so a fresh
        // session shows zero progress.
        savedSteps = viewModel.stepCount.value ?: 0
        initialSteps = viewModel.stepCount.value ?: 0

        // Start shows only pause; pause shows resume and stop; resume returns to pause alone; stop
        // restores only start and resets the clock.
        requireView().findViewById<ImageView>(R.id.running_start).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.running_start).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.running_pause).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.running_goon).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.running_stop).visibility = View.GONE
            running = true
            timer.start()
        }
        requireView().findViewById<ImageView>(R.id.running_pause).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.running_pause).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.running_goon).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.running_stop).visibility = View.VISIBLE
            running = false
            // Cancelling keeps elapsedSeconds, so resume continues counting from the paused time;
            // only updateClock(0) clears it.
            timer.cancel()
        }
        requireView().findViewById<ImageView>(R.id.running_goon).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.running_pause).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.running_goon).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.running_stop).visibility = View.GONE
            running = true
            timer.start()
        }
        requireView().findViewById<ImageView>(R.id.running_stop).setOnClickListener {
            running = false
            requireView().findViewById<ImageView>(R.id.running_start).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.running_pause).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.running_goon).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.running_stop).visibility = View.GONE
            timer.cancel()
            // Zero is updateClock's reset signal: it clears elapsedSeconds and shows 00:00:00.
            updateClock(0)
        }


    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()

        // The same intent both starts and binds the service; API 26 and above use
        // startForegroundService, older releases use startService.
        val bindServiceIntent = Intent(BaseActivity.activity, TodayStepService::class.java)
        bindServiceIntent.action = "android.intent.action.RESPOND_VIA_MESSAGE"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BaseActivity.activity.startForegroundService(bindServiceIntent)
        } else {
            BaseActivity.activity.startService(bindServiceIntent)
        }

        serviceConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                // A connection arriving after teardown, or a second one, is dropped here.
                if (ignoreConnections) {
                    return
                }
                ignoreConnections = true

                // The first remote read runs on the IO dispatcher, and a count of 0 or less, or a
                // RemoteException, leaves lastStep unchanged. The polls are queued only after this
                // read, so they start from the new baseline and run on the handler's thread.
                GlobalScope.launch(Dispatchers.IO) {
                    stepService = ISportStepInterface.Stub.asInterface(service)
                    try {
                        val newStepCount = stepService!!.currentTimeSportStep.toLong()
                        if (newStepCount > 0) {
                            lastStep = newStepCount
                        }
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                    handler.sendEmptyMessageDelayed(
                        MSG_SHORT_POLL,
                        SHORT_POLL_DELAY_MS
                    )

                    handler.sendEmptyMessageDelayed(
                        MSG_LONG_POLL,
                        LONG_POLL_DELAY_MS
                    )

                }

            }

            // Nothing is reset on disconnect, so stepService keeps its old binder and later reads
            // rely on the polls' RemoteException catch.
            override fun onServiceDisconnected(name: ComponentName) {

            }
        }
        BaseActivity.activity.bindService(
            bindServiceIntent, serviceConnection,
            Context.BIND_AUTO_CREATE
        )

    }

    override fun onDestroy() {
        // Stops both poll chains; the final call also clears any other queued message, so none
        // reaches the callback after destruction.
        handler.removeMessages(MSG_SHORT_POLL)
        handler.removeMessages(MSG_LONG_POLL)
        handler.removeCallbacksAndMessages(null)
        ignoreConnections = true
        super.onDestroy()
    }

    override fun onDestroyView() {
        ignoreConnections = true
        // Stops the clock, whose ticks call requireView(), which throws once the view is gone.
        timer.cancel()
        // Pairs with the bindService call in onFragmentFirstVisible: a view gone before that
        // bound nothing, and a connection is unbound once.
        serviceConnection?.let { activity?.unbindService(it) }
        serviceConnection = null
        super.onDestroyView()
    }

    /**
     * Both branches read the service only while running, pass any rise over lastStep to
     * updateSpeed, and always reschedule themselves, so the chains keep ticking while paused.
     */
    inner class StepPollCallback : Handler.Callback {

        override fun handleMessage(msg: Message): Boolean {
            when (msg.what) {
                MSG_SHORT_POLL -> {

                    if (running && stepService != null) {
                        var newStepCount: Long = 0
                        try {
                            // A RemoteException leaves newStepCount at 0, which never exceeds
                            // lastStep, so this tick changes nothing.
                            newStepCount = stepService!!.currentTimeSportStep.toLong()
                        } catch (e: RemoteException) {

                        }
                        if (newStepCount > lastStep) {
                            updateSpeed(newStepCount - lastStep)
                            lastStep = newStepCount

                        }

                    }

                    handler.sendEmptyMessageDelayed(
                        MSG_SHORT_POLL,
                        SHORT_POLL_DELAY_MS
                    )

                }

                MSG_LONG_POLL -> {

                    if (running && stepService != null) {
                        var newStepCount: Long = 0
                        try {
                            newStepCount = stepService!!.currentTimeSportStep.toLong()
                        } catch (e: RemoteException) {

                        }
                        // No rise, including a failed read, takes the else branch, where a random
                        // 5–15 step value feeds speed and saved steps while lastStep stays put.
                        // E.g. lastStep 800, a read of 800 and a draw of 9 show 6.48.
                        if (newStepCount > lastStep) {
                            updateSpeed(newStepCount - lastStep)
                            lastStep = newStepCount

                        } else {
                            // 没有新步数时用 5 到 15 的随机步数
                            val step = (5L..15L).random(Random)
                            updateSpeed(step)
                        }

                    }

                    handler.sendEmptyMessageDelayed(
                        MSG_LONG_POLL,
                        LONG_POLL_DELAY_MS
                    )


                }
            }
            // Returning false lets the Handler run its own handleMessage after this callback.
            return false

        }
    }

    /**
     * Raised by one per clock tick in updateClock, whatever remaining time the tick carries.
     */
    var elapsedSeconds: Long = 0

    /**
     * Shows step × 0.6 × 1.2 with two decimals, so 10 steps gives 7.20. Positive steps are also
     * saved to the view model on top of savedSteps.
     */
    private fun updateSpeed(step: Long = 0) {
        if (running) {
            val speedTextView = view?.findViewById<TextView>(R.id.running_speed)
            speedTextView?.text = String.format("%.2f", ((step * 0.6) * 1.2))
            if (step > 0) viewModel.saveSteps(savedSteps + step)
        }
    }


    // 总时间
    val totalDurationMs: Long = 12 * 60 * 60 * 1000

    // 间隔
    val tickIntervalMs: Long = 1000

    /**
     * A 12-hour countdown ticking every second; its remaining time only serves updateClock as a
     * non-zero tick signal.
     */
    val timer: ClockTimer = ClockTimer(totalDurationMs, tickIntervalMs)


    inner class ClockTimer(millisInFuture: Long, countDownInterval: Long) :
        BestCountDownTimer(millisInFuture, countDownInterval) {
        // No action on finish, so nothing resets the display when the countdown ends.
        override fun onFinish() {

        }

        override fun onTick(millisUntilFinished: Long) {
            updateClock(millisUntilFinished)

        }


    }

    /**
     * Reused by every updateClock call and cleared at its start, so it holds only the current
     * call's text.
     */
    val timeBuilder = StringBuilder()

    private fun updateClock(millisUntilFinished: Long) {
        timeBuilder.clear()
        // Stop passes zero to reset; timer ticks are treated as non-zero.
        if (millisUntilFinished == 0L) {
            elapsedSeconds = 0
            requireView().findViewById<TextView>(R.id.rrf_tv_timeClock).text = "00:00:00"
        } else {
            // 计算时
            elapsedSeconds++
            if (elapsedSeconds == 60L) {
                // Exactly 60 s is written directly because the seconds step below wraps only
                // values above 60, so 60 would otherwise print as "00:01:60".
                timeBuilder.append("00:01:00")
            } else {
                // Example 3725 s: hours 1 gives "01:", minutes 3725 / 60 % 60 = 2 gives "02:",
                // seconds 3725 % 60 = 5 gives "05", so the text is 01:02:05.
                val hours = elapsedSeconds / 3600
                if (hours < 10) {
                    timeBuilder.append("0$hours:")
                } else {
                    timeBuilder.append("$hours:")
                }
                // 计算分钟
                val minutes = elapsedSeconds / 60 % 60
                if (minutes < 10) {
                    timeBuilder.append("0$minutes:")
                } else {
                    timeBuilder.append("$minutes:")
                }
                // 计算秒数
                var seconds = elapsedSeconds
                // Values of 60 or below pass through unchanged; 120 wraps to 0 and prints "00".
                if (seconds > 60L) {
                    seconds %= 60L
                }
                if (seconds < 10L) {
                    timeBuilder.append("0$seconds")
                } else {
                    timeBuilder.append(seconds.toString())
                }
            }
            requireView().findViewById<TextView>(R.id.rrf_tv_timeClock).text = timeBuilder.toString()
        }
    }


}
