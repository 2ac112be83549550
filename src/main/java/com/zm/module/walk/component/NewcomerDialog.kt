package com.zm.module.walk.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.zm.module.walk.R
import helpers.DataReportHelper

/** The newcomer red packet: the newcomer task's coin, opened from the walk page or its notification. */
class NewcomerDialog : DialogFragment() {
    /**
     * Set these before showing, because onViewCreated reads them. They are plain fields, so a
     * recreated dialog starts with the empty defaults.
     */
    private var coin = ""
    private var source = ""
    private var entrance = true

    fun setCoin(coin: String) {
        this.coin = coin
    }

    fun getCoin() = coin

    /** Where the user came from: "motion" (the walk page) or "notice" (the notification). */
    fun setSource(source: String) {
        this.source = source
    }

    fun setEntrance(entrance: Boolean) {
        this.entrance = entrance
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set in onCreate, before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.NoBackGroundDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_newcomer, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // coin fills the string resource's placeholder. An unset coin shows as empty.
        view.findViewById<TextView>(R.id.tv_newcomer_coin).text = getString(R.string.walk_newcomer_coin, coin)
        view.findViewById<View>(R.id.tv_newcomer_get).setOnClickListener { dismissAllowingStateLoss() }
        // Reported each time the view is created, with an empty source if setSource was never
        // called.
        DataReportHelper.reportEvent("newred_show", mapOf("campaign_id" to "newred", "source" to source))
    }
}
