// Stand-in for RxPermissions (library not served): asks Android for runtime permissions through a headless fragment, as the library does, and emits one Permission per name.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.subjects.ReplaySubject

class RxPermissions(private val activity: FragmentActivity) {

    /** The headless fragment that asks and receives the answers. */
    class RequestFragment : Fragment() {
        val subjects = mutableMapOf<String, ReplaySubject<Permission>>()

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            if (requestCode != REQUEST_CODE) return
            permissions.forEachIndexed { i, name ->
                val subject = subjects.remove(name) ?: return@forEachIndexed
                val granted = grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED
                subject.onNext(Permission(name, granted, shouldShowRequestPermissionRationale(name)))
                subject.onComplete()
            }
        }
    }

    private val fragment: RequestFragment by lazy {
        val manager = activity.supportFragmentManager
        manager.findFragmentByTag(TAG) as? RequestFragment ?: RequestFragment().also {
            manager.beginTransaction().add(it, TAG).commitNowAllowingStateLoss()
        }
    }

    fun isGranted(permission: String) =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    fun isRevoked(permission: String) =
        activity.packageManager.isPermissionRevokedByPolicy(permission, activity.packageName)

    /** One Permission per name, in order; those already held are answered at once, the rest after the system dialog. */
    fun requestEach(vararg permissions: String): Observable<Permission> {
        val asked = mutableListOf<String>()
        val answers = permissions.map { name ->
            when {
                isGranted(name) -> Observable.just(Permission(name, true, false))
                isRevoked(name) -> Observable.just(Permission(name, false, false))
                else -> fragment.subjects.getOrPut(name) { ReplaySubject.create<Permission>().also { asked += name } }
            }
        }
        // Asks as soon as requestEach is called; the RxPermissions library asks only once the
        // returned Observable is subscribed.
        if (asked.isNotEmpty()) fragment.requestPermissions(asked.toTypedArray(), REQUEST_CODE)
        return Observable.concat(answers)
    }

    private companion object {
        const val TAG = "RxPermissions"
        const val REQUEST_CODE = 42
    }
}
