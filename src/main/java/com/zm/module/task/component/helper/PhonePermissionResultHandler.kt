package com.zm.module.task.component.helper

import android.Manifest
import com.bravavik.android.id.a_2
import com.bravavik.android.id.b
import androidx.core.app.ActivityCompat
import com.bravavik.android.util.PermissionUtils
import com.zm.common.BaseActivity
import com.zm.module.task.component.view.ZmX5WebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PhonePermissionResultHandler(
	private val rxPermissions: b,
	private val data: Any,
	private val callback: ZmX5WebView.WVJBResponseCallback<Any>
) :
	Function1<List<a_2>, Unit> {

	override operator fun invoke(permissions: List<a_2>) {
		for (permission in permissions) {
			when {
				permission.b -> Unit
				permission.c -> {
					for (name in listOf(permission.a)) {
						com.bravavik.android.pn.a_2.q("callPhone").e("requestPermission onFailure" + name)
					}
					com.bravavik.android.pn.a_2.q("Permissions").e("requestPermission onFailure")
					return
				}

				else -> {
					listOf(permission.a)
					com.bravavik.android.pn.a_2.q("Permissions").e("requestPermission onFailureWithNeverAsk")
					return
				}
			}
		}
		com.bravavik.android.pn.a_2.q("callPhone ").d("requestPermission onSuccess")
		if (!rxPermissions.j(Manifest.permission.CALL_PHONE)) return
		if (!PermissionUtils.hasPermissions(
				BaseActivity.activity,
				PermissionUtils.callPhonePermissions()
			)
		) return
		if (rxPermissions.l(Manifest.permission.CALL_PHONE)) {
			return
		}
		if (ActivityCompat.shouldShowRequestPermissionRationale(
				BaseActivity.activity,
				Manifest.permission.CALL_PHONE
			)
		) {
			return
		}
		GlobalScope.launch(Dispatchers.Main) {
			dialPhone(data, callback)
		}
	}
}
