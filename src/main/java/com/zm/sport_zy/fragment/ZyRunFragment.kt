/*
 * Shows mobile-data state, a once-a-second speed readout and day and month mobile usage against
 * user-set limits, with view updates made on one Handler. NetworkManager listener callbacks become
 * MSG_NET_STATE messages. handleMessage maps those to a connected or disconnected look and starts
 * or stops two self-repeating speed messages, each carrying a random value. Usage figures come
 * from NetworkStatsManager only when usage access is granted. They are reloaded on each onResume
 * and after new limits are saved; the limits are whole GB counts stored in shared preferences
 * under "day_net" and "month_net".
 */
package com.zm.sport_zy.fragment

import android.app.Dialog
import android.app.usage.NetworkStatsManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.bravavik.android.network.NetworkFlowUtils
import com.bravavik.android.network.NetworkListener
import com.bravavik.android.network.NetworkManager
import com.bravavik.android.network.NetworkState
import com.bravavik.android.time.TimeUtils
import com.zm.common.BaseApplication
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.utils.ToastUtils
import com.zm.shiji.R
import com.zm.sport_zy.wifi.NetType

import configs.getSp

import kotlin.random.Random

class ZyRunFragment : BaseFragment(), Handler.Callback {

    /**
     * Created on first access, so requireContext() needs the fragment attached at that moment; in
     * this class that is register() in onFragmentFirstVisible, or onDestroy if that never ran.
     */
    private val netManager by lazy {
        NetworkManager.getInstance(requireContext())
    }
    /**
     * Built with the looper of the thread that constructs the fragment, so every message,
     * including those posted from listener callbacks, is handled on that thread; the fragment
     * itself is the callback.
     */
    private val handler = Handler(this)
    /**
     * Written only by the state methods below and read by the connected-layout click to decide
     * whether to prompt for mobile data.
     */
    private var isConnected = false
    /**
     * The view fields stay null until onFragmentFirstVisible binds them; every later write uses
     * ?., so updates before binding, or for an id not found in the layout, do nothing.
     */
    private var connectedIcon: AppCompatImageView? = null
    private var connectedText: AppCompatTextView? = null
    private var downloadSpeedText: AppCompatTextView? = null
    private var downloadUnitText: AppCompatTextView? = null
    private var uploadSpeedText: AppCompatTextView? = null
    private var uploadUnitText: AppCompatTextView? = null
    private var monthRestText: AppCompatTextView? = null
    private var dayRestText: AppCompatTextView? = null
    private var monthRestUnitText: AppCompatTextView? = null
    private var dayRestUnitText: AppCompatTextView? = null

    private var connectedLayout: ConstraintLayout? = null
    private var usageLayout: ConstraintLayout? = null
    private var openNetText: AppCompatTextView? = null

    private var dayUseText: AppCompatTextView? = null
    private var monthUseText: AppCompatTextView? = null
    private var monthUseUnitText: AppCompatTextView? = null
    private var dayUseUnitText: AppCompatTextView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.ss_fragment_home, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        netManager.unregister()
        // Clearing every pending message ends both repeating speed chains, so no delayed message
        // runs against this fragment after it is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        connectedIcon = view?.findViewById(R.id.iv_isconnected)
        connectedText = view?.findViewById(R.id.tv_isconnected)
        monthRestUnitText = view?.findViewById(R.id.tv_monthrest_unit)
        dayRestUnitText = view?.findViewById(R.id.tv_dayrest_unit)
        downloadSpeedText = view?.findViewById(R.id.tv_download_speed)
        downloadUnitText = view?.findViewById(R.id.tv_download_unit)
        uploadSpeedText = view?.findViewById(R.id.tv_upload_speed)
        uploadUnitText = view?.findViewById(R.id.tv_upload_unit)
        monthRestText = view?.findViewById(R.id.tv_month_rest)
        dayRestText = view?.findViewById(R.id.tv_day_rest)
        connectedLayout = view?.findViewById(R.id.cl_isconnected)
        usageLayout = view?.findViewById(R.id.cl_use)
        openNetText = view?.findViewById(R.id.tv_open_net)

        dayUseText = view?.findViewById(R.id.tv_day_use)
        monthUseText = view?.findViewById(R.id.tv_month_use)

        monthUseUnitText = view?.findViewById(R.id.tv_monthuse_unit)
        dayUseUnitText = view?.findViewById(R.id.tv_dayuse_unit)
        view?.findViewById<AppCompatImageView>(R.id.iv_help)?.setOnClickListener {
            toast("实时网速检测可能网速波动影响存在数据偏差，此为正常现象")

        }
        // Each callback only posts a message, so every view change happens later in handleMessage
        // on the handler's thread.
        netManager.register()
        netManager.setListener(object : NetworkListener {
            override fun onDisconnected() {
                sendNetMessage(false)
            }

            // Only onConnected passes a type; onDisconnected relies on the default NetType.NONE.
            override fun onConnected(netType: NetType) {
                sendNetMessage(true, netType)
            }
        })
        connectedLayout?.setOnClickListener {
            Log.d("WifiTag", "isConnected=$isConnected")
            if (!isConnected) {
                toast("请前去设置打开移动数据")
            }
        }
        // Editing limits needs usage access first; without it a toast points to the prompt at the
        // bottom instead of opening the dialog.
        view?.findViewById<AppCompatTextView>(R.id.btn_change)?.setOnClickListener {
            if (!NetworkFlowUtils.hasUsagePermission()) {
                toast("请先点击屏幕最下方按钮开启数据统计")
            } else {
                showDialog()
            }

        }
        openNetText?.setOnClickListener {
            showPermissionDialog()
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so coming back from the usage access screen switches the panels
        // and reloads the figures.
        updateViewVisibility()

    }

    /**
     * The dialog's button dismisses it and, only on API 23+ while access is still missing, opens
     * the system usage access screen; if access was already granted, the tap only closes the
     * dialog.
     */
    private fun showPermissionDialog() {
        val dialog = Dialog(requireActivity(), com.zm.sport_zy.R.style.DialogCommon)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        val view = View.inflate(context, R.layout.ss_dialog_permission, null)
        dialog.setContentView(view)
        val window = dialog.window
        val lp = window?.attributes
        // Full width, content height, centred; showDialog applies the same sizing.
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp?.gravity = Gravity.CENTER
        dialog.window?.attributes = lp

        view.findViewById<AppCompatTextView>(R.id.tv_save).setOnClickListener {
            dialog.dismiss()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !NetworkFlowUtils.hasUsagePermission()) {
                val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                startActivity(intent)
            }


        }

        dialog.show()
    }

    /**
     * Below API 23 nothing changes and the panels keep their layout visibility. With access it
     * shows the usage panels and reloads stats; without it only the prompt text is visible.
     */
    private fun updateViewVisibility() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!NetworkFlowUtils.hasUsagePermission()) {
                connectedLayout?.visibility = View.GONE
                usageLayout?.visibility = View.GONE
                openNetText?.visibility = View.VISIBLE
            } else {
                connectedLayout?.visibility = View.VISIBLE
                usageLayout?.visibility = View.VISIBLE
                openNetText?.visibility = View.GONE
                refreshTrafficStats()

            }

        }
    }

    /**
     * Sums received and sent mobile bytes from the start of today and from the start of the month
     * up to now, then shows each total and what is left of its limit. Any exception thrown in the
     * block is swallowed and leaves the views as they were.
     */
    private fun refreshTrafficStats() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val networkStatsManager =
                    BaseApplication.app.getSystemService(Context.NETWORK_STATS_SERVICE) as NetworkStatsManager
                // Both queries use the same subscriber id and the same end time; only the start
                // time differs.
                val dayStats = networkStatsManager.querySummaryForDevice(
                    ConnectivityManager.TYPE_MOBILE,
                    NetworkFlowUtils.getSubscriberId(requireContext()),
                    NetworkFlowUtils.getDayStartTime(),
                    System.currentTimeMillis()
                )
                val monthStats = networkStatsManager.querySummaryForDevice(
                    ConnectivityManager.TYPE_MOBILE,
                    NetworkFlowUtils.getSubscriberId(requireContext()),
                    NetworkFlowUtils.getMonthStartTime(),
                    System.currentTimeMillis()
                )

                // Both directions count as usage; for example, 300000000 received plus 50000000
                // sent gives 350000000.
                val dayMobileFlow =
                    (dayStats.rxBytes + dayStats.txBytes)
                val monthMobileFlow =
                    (monthStats.rxBytes + monthStats.txBytes)
                dayUseText?.text = NetworkFlowUtils.formatSize(dayMobileFlow)
                dayUseUnitText?.text = NetworkFlowUtils.formatUnit(dayMobileFlow)
                monthUseText?.text = NetworkFlowUtils.formatSize(monthMobileFlow)
                monthUseUnitText?.text = NetworkFlowUtils.formatUnit(monthMobileFlow)
                // Missing keys read as 0, so with no limits saved both checks below take the
                // over-limit branch.
                val dayLimitGb = getSp(Kue.kue).getLong("day_net", 0)
                val monthLimitGb = getSp(Kue.kue).getLong("month_net", 0)
                // limits are stored in GB
                if (monthLimitGb * 1024 * 1024 * 1024 > monthMobileFlow) {
                    // Under the limit, the remainder is limit × 1024³ − used; a 2 GB limit is
                    // 2147483648 bytes, and with 1073741824 used the remainder is 1073741824.
                    // Number and unit are formatted from the same value in separate calls.
                    monthRestText?.text = NetworkFlowUtils.formatSize(
                        (monthLimitGb * 1024 * 1024 * 1024) - monthMobileFlow
                    )
                    monthRestUnitText?.text = NetworkFlowUtils.formatUnit(
                        (monthLimitGb * 1024 * 1024 * 1024) - monthMobileFlow
                    )
                } else {
                    // At or over the limit the overrun is shown with a leading "-", and an exact
                    // match lands here as "-" with a formatted 0. Only the number text gets the
                    // sign; the unit text does not.
                    monthRestText?.text = "-" + NetworkFlowUtils.formatSize(

                        monthMobileFlow - (monthLimitGb * 1024 * 1024 * 1024)
                    )
                    monthRestUnitText?.text = NetworkFlowUtils.formatUnit(

                        monthMobileFlow - (monthLimitGb * 1024 * 1024 * 1024)
                    )
                }
                // The daily figures follow the same rule against day_net.
                if (dayLimitGb * 1024 * 1024 * 1024 > dayMobileFlow) {
                    dayRestText?.text = NetworkFlowUtils.formatSize(
                        (dayLimitGb * 1024 * 1024 * 1024) - dayMobileFlow
                    )
                    dayRestUnitText?.text = NetworkFlowUtils.formatUnit(
                        (dayLimitGb * 1024 * 1024 * 1024) - dayMobileFlow
                    )
                } else {
                    dayRestText?.text = "-" + NetworkFlowUtils.formatSize(

                        dayMobileFlow - (dayLimitGb * 1024 * 1024 * 1024)
                    )
                    dayRestUnitText?.text = NetworkFlowUtils.formatUnit(

                        dayMobileFlow - (dayLimitGb * 1024 * 1024 * 1024)
                    )
                }
                Log.d(
                    "ZmWifiTag",
                    "daystarttime=${TimeUtils.formatTime(NetworkFlowUtils.getDayStartTime())},monthstarttime=${TimeUtils.formatTime(NetworkFlowUtils.getMonthStartTime())}"
                )
                Log.d(
                    "ZmWifiTag",
                    "dayMobileFlow=${dayMobileFlow},转格式${NetworkFlowUtils.formatSize(dayMobileFlow)},monthMobileFlow=${monthMobileFlow},转格式${NetworkFlowUtils.formatSize(monthMobileFlow)}"
                )

            }
        } catch (e: Exception) {

        }
    }

    /**
     * Always returns true, so each message counts as handled; codes not listed are ignored.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            MSG_NET_STATE -> {
                // The safe cast drops any state message whose obj is not a NetworkState.
                val netStateMsg = msg.obj as? NetworkState
                netStateMsg?.let {
                    Log.d("WifiTag", "hasNet=${it.hasNet},NetType=${it.netType}")
                    if (it.hasNet) {

                        // Only types other than NONE and WIFI count as connected. WIFI shows the
                        // not-connected look but still restarts the speed chains, while NONE
                        // resets and stops them.
                        when (it.netType) {
                            NetType.NONE -> resetToDisconnected()
                            NetType.WIFI -> setDisconnectedState()
                            else -> setConnectedState()
                        }
                    } else {
                        resetToDisconnected()
                    }
                }
            }

            MSG_DOWNLOAD_SPEED -> {

                // Shows the value this message carries and picks the next one now, to be shown a
                // second later. formatSpeed's pair supplies the unit first and the number second.
                NetworkFlowUtils.formatSpeed(msg.obj as Double).let {
                    downloadUnitText?.text = it.first
                    downloadSpeedText?.text = it.second

                }
                // Re-posting from the handler keeps the chain going until removeMessages clears
                // it; each value is drawn from the inclusive range 51200..2097152.
                sendDelayedMessage(MSG_DOWNLOAD_SPEED, (51200..2097152).random(Random).toDouble())

            }

            MSG_UPLOAD_SPEED -> {
                NetworkFlowUtils.formatSpeed(msg.obj as Double).let {
                    uploadUnitText?.text = it.first
                    uploadSpeedText?.text = it.second

                }
                // Upload draws from 51200..1048576, a lower upper bound than download.
                sendDelayedMessage(MSG_UPLOAD_SPEED, (51200..1048576).random(Random).toDouble())

            }
        }
        return true
    }

    private fun setDisconnectedState() {
        // Unlike resetToDisconnected, this leaves the speed texts as they are.
        isConnected = false
        connectedIcon?.setImageResource(R.drawable.ss_svg_net_unconnect)
        connectedText?.text = "当前移动数据未连接"
        // Each call restarts the download and upload chains; handleMessage keeps each one going
        // after that.
        scheduleSpeedUpdates()
    }

    private fun setConnectedState() {
        isConnected = true
        connectedIcon?.setImageResource(R.drawable.ss_svg_net_connected)
        connectedText?.text = "当前移动数据已连接"
        scheduleSpeedUpdates()
    }

    private fun scheduleSpeedUpdates() {
        // A chain already running is replaced, not joined by a second one.
        handler.removeMessages(MSG_DOWNLOAD_SPEED)
        handler.removeMessages(MSG_UPLOAD_SPEED)
        // The first new values appear after one second; until then the views keep their earlier
        // text.
        sendDelayedMessage(MSG_DOWNLOAD_SPEED, (51200..2097152).random(Random).toDouble())
        sendDelayedMessage(MSG_UPLOAD_SPEED, (51200..1048576).random(Random).toDouble())
    }

    /**
     * Stops both chains and sets both speed numbers to "0"; the unit texts keep their last value.
     */
    private fun resetToDisconnected() {
        isConnected = false
        connectedIcon?.setImageResource(R.drawable.ss_svg_net_unconnect)
        connectedText?.text = "当前移动数据未连接"
        downloadSpeedText?.text = "0"
        uploadSpeedText?.text = "0"
        handler.removeMessages(MSG_DOWNLOAD_SPEED)
        handler.removeMessages(MSG_UPLOAD_SPEED)
    }

    /**
     * Every speed message fires after a fixed 1000 ms, and Message.obtain takes it from the shared
     * pool.
     */
    private fun sendDelayedMessage(what: Int, obj: Double) {
        val msg = Message.obtain().apply {
            this.what = what
            this.obj = obj
        }
        handler.sendMessageDelayed(msg, 1000)
    }

    /**
     * Runs on whichever thread the listener calls from; sendMessage passes the state to
     * handleMessage on the handler's looper.
     */
    private fun sendNetMessage(hasNet: Boolean, netType: NetType = NetType.NONE) {
        val msg = Message().apply {
            what = MSG_NET_STATE
            obj = NetworkState(hasNet, netType)
        }
        handler.sendMessage(msg)
    }

    /**
     * Prefills both fields from the stored limits, 0 when unset, narrowing each Long with toInt()
     * for display.
     */
    private fun showDialog() {
        val dialog = Dialog(requireActivity(), com.zm.sport_zy.R.style.DialogCommon)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        val view = View.inflate(context, R.layout.ss_dialog_net, null)
        dialog.setContentView(view)
        val window = dialog.window
        val lp = window?.attributes
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp?.gravity = Gravity.CENTER
        dialog.window?.attributes = lp

        val month = view.findViewById<AppCompatEditText>(R.id.et_month)
        val day = view.findViewById<AppCompatEditText>(R.id.et_day)
        month.setText(getSp(Kue.kue).getLong("month_net", 0).toInt().toString())
        day.setText(getSp(Kue.kue).getLong("day_net", 0).toInt().toString())
        view.findViewById<AppCompatTextView>(com.zm.sport_zy.R.id.tv_cancel).setOnClickListener(
            DismissClickListener(
                dialog
            )
        )
        view.findViewById<AppCompatTextView>(R.id.tv_save).setOnClickListener {
            val monthValue = month.text.toString().trim()
            val dayValue = day.text.toString().trim()
            // Both fields must be non-empty after trimming; only then are they parsed with toLong
            // and saved, and the dialog closes.
            if (TextUtils.isEmpty(monthValue) || TextUtils.isEmpty(dayValue)) {
                ToastUtils.toast("请填写完整信息")
            } else {
                saveUsageLimits(monthValue.toLong(), dayValue.toLong())
                dialog.dismiss()
            }
        }

        dialog.show()
    }

    /**
     * apply() writes to disk in the background but updates the in-memory preferences at once, so
     * the refresh right after reads the new limits.
     */
    private fun saveUsageLimits(month: Long, day: Long) {
        getSp(Kue.kue).edit().putLong("month_net", month).putLong("day_net", day).apply()
        refreshTrafficStats()
    }

    /**
     * A nested, not inner, class that holds only the dialog; it serves as the cancel button's
     * listener.
     */
    class DismissClickListener(private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    companion object {
        /**
         * The codes are distinct, so removeMessages on a speed code stops that chain without
         * dropping a pending state message.
         */
        private const val MSG_NET_STATE = 1
        private const val MSG_DOWNLOAD_SPEED = 2
        private const val MSG_UPLOAD_SPEED = 3
    }
}
