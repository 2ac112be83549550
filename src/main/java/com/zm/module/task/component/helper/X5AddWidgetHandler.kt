/*
 * Bridge handler that puts the app widget on the home screen when the page asks. If a widget
 * provider is already present, the view model does the work. Otherwise it tries the system pin
 * request, and falls back to the widget guide page in the task module when pinning is unsupported
 * or the request returns false.
 */
package com.zm.module.task.component.helper

import app.MyApplication
import com.bravavik.android.utils.DeviceUtils
import com.zm.common.BaseApplication
import com.zm.common.router.KueRouter
import com.zm.common.utils.WidgetProviderUtils
import com.zm.module.task.component.view.ZmX5WebView
import com.zm.module.task.viewmodel.GameViewModel
import configs.H5
import kotlin.Lazy
import kotlin.reflect.KProperty

class X5AddWidgetHandler(private val viewModel: Lazy<GameViewModel>, private val viewModelMetadata: KProperty<Any?>): ZmX5WebView.WVJBHandler<Any, Any> {
        override  fun handler(data: Any, callBack:  ZmX5WebView.WVJBResponseCallback<Any>) {
                if (WidgetProviderUtils.checkHasWidgetProvider(MyApplication.getAppContext())){ //组件是否已添加
                    // viewModel is Lazy, so the GameViewModel is created only the first time this
                    // branch runs.
                    viewModel.value.setWidgetToHome()
                }else{
                    if (DeviceUtils.isPinWidgetSupported()) {
                        if (!WidgetProviderUtils.setWidgetToHome(BaseApplication.app)) {
                            KueRouter.push("/module_task/page", mapOf("url" to H5.WIDGEGUIDE_URL))
                        }
                    } else{
                        KueRouter.push("/module_task/page", mapOf("url" to H5.WIDGEGUIDE_URL))
                    }
                }
        }
}
