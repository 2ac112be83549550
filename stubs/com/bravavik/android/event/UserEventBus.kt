// Stand-in for the SDK's user-event bus: observers get each user event posted.
package com.bravavik.android.event

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

object UserEventBus {
    private val events = MutableLiveData<Any?>()

    fun post(event: Any?) = events.postValue(event)

    fun observe(owner: LifecycleOwner, block: (Any?) -> Unit) = events.observe(owner, Observer { block(it) })
}
