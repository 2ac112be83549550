// Stand-in for the SDK's shrunk RxPermissions: hands on to the RxPermissions stand-in (j isGranted, l isRevoked, r requestEach, its z buffer).
package com.bravavik.android.id

import androidx.fragment.app.FragmentActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable

class b(activity: FragmentActivity) {
    private val permissions = RxPermissions(activity)

    /** The answers of a request; z(count) gathers them into lists of count. */
    class Answers(private val answers: Observable<a_2>) {
        fun z(count: Int): Observable<List<a_2>> = answers.buffer(count)
    }

    fun j(permission: String) = permissions.isGranted(permission)

    fun l(permission: String) = permissions.isRevoked(permission)

    fun r(vararg names: String) =
        Answers(permissions.requestEach(*names).map { a_2(it.name, it.granted, it.shouldShowRequestPermissionRationale) })
}
