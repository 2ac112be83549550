/*
 * Error callback for a permission request that ignores the throwable and always sends one fixed
 * message through a_2.
 */
package com.zm.module.task.component.helper

import com.bravavik.android.pn.a_2

object PhonePermissionErrorLogger :
	Function1<Throwable, Unit> {

	override operator fun invoke(throwable: Throwable) {
		a_2.q("Permissions").e("requestPermission onError")
	}
}
