package com.ys.module.mine.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonParser
import com.ys.module.mine.repository.UserDatabaseHelper
import com.zm.common.Kue
import configs.Constants
import configs.get
import configs.getErrorCode
import configs.getHttp
import entity.UserInfoEntity
import livedata.UserLiveData

/** The user centre's data: the signed-in user, deleting the account, the contact QQ and signing out. */
class UserInfoViewModel : ViewModel() {
    private val deleted = MutableLiveData<UserInfoEntity>()
    private val qq = MutableLiveData<String>()

    private val dao get() = UserDatabaseHelper.getInstance().userDatabase.userInfoDao()

    /** Hands the stored user to UserLiveData's observers. */
    fun loadUser() = UserLiveData.postValue(dao.onlineUser)

    /** Deletes the account at the server; the answer goes to [deleteResult], and the user is signed out. */
    fun deleteAccount() {
        // Without a signed-in user nothing is sent, and deleteResult never fires.
        val user = dao.onlineUser ?: return
        getHttp(Kue.kue).post {
            url = "user/delete"
            data = mapOf("uid" to user.uid)
            then {
                val answer = if (getErrorCode(it) == 0) get(it, UserInfoEntity::class.java) else null
                if (answer != null) {
                    // Signs out before posting, so observers of deleteResult already find the
                    // store empty.
                    signOut()
                    deleted.postValue(answer)
                }
            }
        }
    }

    /** The answer to deleting the account. */
    fun deleteResult(): LiveData<UserInfoEntity> = deleted

    /** Asks the server for the contact QQ; the text goes to [contactQq]. */
    fun loadContactQq() {
        getHttp(Kue.kue).post {
            url = "app/contact"
            then {
                if (getErrorCode(it) == 0) {
                    // If the data object or qq is missing, nothing is posted and the previous text
                    // stays.
                    JsonParser.parseString(it.data).asJsonObject.getAsJsonObject("data")?.get("qq")?.asString?.let { number ->
                        qq.postValue("加qq:$number")
                    }
                }
            }
        }
    }

    /** The contact QQ text. */
    fun contactQq(): LiveData<String> = qq

    /** Signs out. */
    fun signOut() {
        // Clears the store first, then the globals, then posts the null user, so observers find no
        // stored user.
        dao.deleteAll()
        Constants.UID = ""
        Constants.IS_TOURIST = true
        UserLiveData.postValue(null)
    }
}
