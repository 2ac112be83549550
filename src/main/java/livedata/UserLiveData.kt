package livedata

import androidx.lifecycle.MutableLiveData
import entity.UserInfoEntity

/** The signed-in user: set on sign-in and sign-out (null). */
object UserLiveData : MutableLiveData<UserInfoEntity?>()
