// Stand-in for the app's sign-in service (its WeChat sign-in), which isn't rebuilt: signs this machine's user in under an id made here.
package signin

import java.util.UUID

object SignIn {
    class Account(val uid: String, val name: String)

    /** Signs in and hands back the account: a new id and the nickname that goes with it. */
    fun signIn(): Account {
        val uid = UUID.randomUUID().toString().replace("-", "").take(12)
        return Account(uid, "微信用户" + uid.take(4))
    }
}
