package com.zm.common

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zm.common.livedata.ActivityResult
import com.zm.common.livedata.HotStartLiveData
import com.zm.common.livedata.OnActivityResultLiveData
import com.zm.common.router.KueRouter

/**
 * The app's base Activity. It hosts KueRouter's pages, keeps the current activity in
 * BaseActivity.activity, hands activity results and hot starts to their LiveData, and gives the
 * back key to the top page first.
 */
open class BaseActivity : AppCompatActivity() {
    val router = KueRouter

    private var stopped = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate as well as onResume, so a page pushed from a subclass's onCreate already
        // finds this activity.
        activity = this
    }

    override fun onResume() {
        super.onResume()
        // Set again on resume, so after returning to an earlier activity the router works on that
        // one.
        activity = this
    }

    override fun onStart() {
        super.onStart()
        // Coming back from the background counts as a hot start.
        if (stopped) HotStartLiveData.value = true
        // The first onStart after onCreate finds stopped false, so a cold start never posts a hot
        // start.
        stopped = false
    }

    override fun onStop() {
        super.onStop()
        stopped = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        OnActivityResultLiveData.value = ActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // The top page gets the key first, then the router drops a page. The activity's own
        // handling runs only with one page left.
        if ((KueRouter.currentFragment as? BaseFragment)?.onBackPressed() == true) return
        if (!KueRouter.back()) super.onBackPressed()
    }

    companion object {
        /** The activity in front. */
        @JvmStatic
        lateinit var activity: BaseActivity

        /**
         * Renamed for the JVM: the property's own getter already takes the name getActivity.
         */
        @JvmName("currentActivity")
        fun getActivity() = activity

        /** The activity in front, or null before the first one starts. */
        @JvmStatic
        val context: BaseActivity?
            get() = if (this::activity.isInitialized) activity else null
    }
}
