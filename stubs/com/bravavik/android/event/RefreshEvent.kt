// Stand-in for the SDK's app-wide "reload the H5 page" event: a Boolean LiveData that pages observe and that a post to it fires.
package com.bravavik.android.event

import androidx.lifecycle.MutableLiveData

object RefreshEvent : MutableLiveData<Boolean>()
