/*
 * The sign-in page. A tap on the mine_login_wechat view takes the account from SignIn.signIn() and
 * posts its uid and name to user/login. On code 0 with a parsed user, the user is stored,
 * Constants and UserLiveData are updated, and the page goes back. Otherwise a toast shows the
 * server's message or a fallback, and a request error shows a network toast.
 */
package com.ys.module.mine.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.alibaba.android.arouter.facade.annotation.Route
import com.ys.module.mine.R
import com.ys.module.mine.repository.UserDatabaseHelper
import com.zm.common.BaseFragment
import com.zm.common.Kue
import configs.Constants
import configs.get
import configs.getErrorCode
import configs.getErrorMessage
import configs.getHttp
import entity.UserInfoEntity
import livedata.UserLiveData
import signin.SignIn

/** The sign-in page: signs in, has the server make the user, keeps it in the user store. */
@Route(path = "/module_mine/index/login")
class LoginFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.mine_login_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.mine_login_wechat).setOnClickListener { signIn() }
    }

    private fun signIn() {
        val account = SignIn.signIn()
        getHttp(Kue.kue).post {
            url = "user/login"
            data = mapOf("uid" to account.uid, "name" to account.name)
            then {
                // user is null when the code isn't 0 or get gives null, and both cases take the
                // toast path.
                val user = if (getErrorCode(it) == 0) get(it, UserInfoEntity::class.java) else null
                if (user != null) {
                    // The user is stored before UserLiveData is posted, so observers woken by the
                    // post find it in the store.
                    UserDatabaseHelper.getInstance().userDatabase.userInfoDao().insert(user)
                    Constants.UID = user.uid
                    Constants.IS_TOURIST = false
                    Constants.USER_NAME = user.user_name ?: ""
                    Constants.INVITE_CODE = user.invite_code ?: ""
                    UserLiveData.postValue(user)
                }
                // The router and toasts run on the UI thread. When the fragment has no activity,
                // nothing is shown.
                activity?.runOnUiThread {
                    if (user != null) router.back() else tell(getErrorMessage(it) ?: "登录失败")
                }
            }
            catch_ { activity?.runOnUiThread { tell("网络异常，登录失败") } }
        }
    }

    private fun tell(text: String) = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}
