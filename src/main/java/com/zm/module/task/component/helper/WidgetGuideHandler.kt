/*
 * Bridge handler that either puts the app's home-screen widget in place or shows a guide page. If
 * a widget provider already exists, the view model's setWidgetToHome runs. Otherwise it tries a
 * pin request where the device supports one, and it opens the guide page at H5.WIDGEGUIDE_URL when
 * pinning is unsupported or the request fails.
 */
package com.zm.module.task.component.helper

import app.MyApplication
import com.bravavik.android.utils.DeviceUtils
import com.zm.common.BaseApplication
import com.zm.common.router.KueRouter
import com.zm.common.utils.WidgetProviderUtils
import com.zm.module.task.viewmodel.GameViewModel
import configs.H5
import kotlin.reflect.KProperty
import wendu.webviewjavascriptbridge.WVJBWebView

class WidgetGuideHandler(val viewModel: Lazy<GameViewModel>, val viewModelMetadata: KProperty<*>) :
    WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {

        if (WidgetProviderUtils.checkHasWidgetProvider(MyApplication.appContext())) {
            // Reading value here creates the lazy view model on first use.
            viewModel.value.setWidgetToHome()
        } else {
            if (DeviceUtils.isPinWidgetSupported()) {
                // 直接添加失败时打开引导页
                if (!WidgetProviderUtils.setWidgetToHome(BaseApplication.app)) {
                    KueRouter.push(
                        "/module_task/page", mapOf("url" to H5.WIDGEGUIDE_URL)
                    )
                }
            } else {
                KueRouter.push(
                    "/module_task/page", mapOf("url" to H5.WIDGEGUIDE_URL)
                )
            }
        }

    }
}
