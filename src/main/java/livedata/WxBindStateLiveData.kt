package livedata

import androidx.lifecycle.MutableLiveData
import entity.UserInfoEntity

/** The result of binding WeChat to the account; read as WxBindStateLiveData or WxBindStateLiveData.a. */
object WxBindStateLiveData : MutableLiveData<UserInfoEntity>() {
    @JvmField
    val a = this
}
