package com.ys.peaswalk

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jeremyliao.liveeventbus.LiveEventBus
import com.ys.peaswalk.viewmodule.HomeViewModel
import com.zm.common.BaseActivity
import com.zm.common.router.KueRouter
import configs.APP_MAIN

/**
 * The app's launcher and the host of its pages. It asks for the review state, then opens the
 * first page its answer chose (APP_MAIN), and registers the phone for push. A new launch intent
 * goes to the home page as "PUSHGO".
 */
class MainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored activity keeps its pages, so the review check, the first forward and push
        // set-up run only on a fresh start.
        if (savedInstanceState != null) return
        val viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        viewModel.reviewState.observe(this, Observer { KueRouter.forward(APP_MAIN) })
        viewModel.initReviewState()
        viewModel.initPush()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls see the newest launch instead of the first one.
        setIntent(intent)
        LiveEventBus.get("PUSHGO", Intent::class.java).post(intent)
    }
}
