// Stand-in for the SDK's "refresh the H5 page" event: a LiveData that pages observe.
package com.bravavik.android.event

import androidx.lifecycle.MutableLiveData

object RefreshEvent : MutableLiveData<Boolean>()
