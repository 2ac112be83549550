package livedata

import androidx.lifecycle.MutableLiveData
import entity.UserInfoEntity

/** The result of binding WeChat to the account. */
object WxBindStateLiveData : MutableLiveData<UserInfoEntity>()
