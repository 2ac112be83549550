package com.zm.common.livedata

import android.content.Intent
import androidx.lifecycle.MutableLiveData

/** One activity result, as BaseActivity received it. */
data class ActivityResult(val requestCode: Int, val resultCode: Int, val data: Intent?)

/** The latest activity result of the app's activities. */
object OnActivityResultLiveData : MutableLiveData<ActivityResult>()

/** Set each time the app comes back from the background. */
object HotStartLiveData : MutableLiveData<Boolean>()
