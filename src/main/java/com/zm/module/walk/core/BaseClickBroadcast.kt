package com.zm.module.walk.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** The base of the receivers that take a notification's tap. */
open class BaseClickBroadcast : BroadcastReceiver() {
    /**
     * Does nothing here, so a subclass must override it to act on the tap.
     */
    override fun onReceive(context: Context, intent: Intent) {}
}
