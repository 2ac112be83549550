/*
 * Handles the result list of a permission request. It dials the number from the stored bridge
 * payload on the main thread only when every entry is granted and several further CALL_PHONE
 * checks pass. The first denied entry stops processing, with one message path for denials that can
 * still show a rationale and another for the rest. The stored callback is answered only through
 * dialPhone, so any early return leaves the page without a reply.
 */
package com.zm.module.task.component.helper

import android.Manifest
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import androidx.core.app.ActivityCompat
import com.bravavik.android.util.PermissionUtils
import com.zm.common.BaseActivity
import com.zm.module.task.component.view.ZmX5WebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PhonePermissionResultHandler(
	private val rxPermissions: RxPermissions,
	private val data: Any,
	private val callback: ZmX5WebView.WVJBResponseCallback<Any>
) :
	Function1<List<Permission>, Unit> {

	/**
	 * Example: [granted, denied-with-rationale] passes the first entry, then returns on the second
	 * without dialing.
	 */
	override operator fun invoke(permissions: List<Permission>) {
		for (permission in permissions) {
			when {
				permission.granted -> Unit
				permission.shouldShowRequestPermissionRationale -> {
					for (name in listOf(permission.name)) {
						com.bravavik.android.pn.a_2.q("callPhone").e("requestPermission onFailure" + name)
					}
					com.bravavik.android.pn.a_2.q("Permissions").e("requestPermission onFailure")
					return
				}

				else -> {
					listOf(permission.name)
					com.bravavik.android.pn.a_2.q("Permissions").e("requestPermission onFailureWithNeverAsk")
					return
				}
			}
		}
		com.bravavik.android.pn.a_2.q("callPhone ").d("requestPermission onSuccess")
		// After the loop, CALL_PHONE is checked again through rxPermissions, PermissionUtils and
		// ActivityCompat; failing any one of these checks returns silently.
		if (!rxPermissions.isGranted(Manifest.permission.CALL_PHONE)) return
		if (!PermissionUtils.hasPermissions(
				BaseActivity.activity,
				PermissionUtils.callPhonePermissions()
			)
		) return
		if (rxPermissions.isRevoked(Manifest.permission.CALL_PHONE)) {
			return
		}
		if (ActivityCompat.shouldShowRequestPermissionRationale(
				BaseActivity.activity,
				Manifest.permission.CALL_PHONE
			)
		) {
			return
		}
		// Dispatchers.Main is used because dialPhone starts an activity.
		GlobalScope.launch(Dispatchers.Main) {
			dialPhone(data, callback)
		}
	}
}
