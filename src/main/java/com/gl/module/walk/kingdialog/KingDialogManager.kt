/*
 * Fetches a list of dialog configurations from a server on an IO thread, then, on the main thread,
 * ties a shared worker to the host fragment's lifecycle and starts it when the list is non-empty.
 * One lazily created manager owns one worker and one observer, so destroy, pause and resume of a
 * host passed to load cancel, pause and resume that same worker.
 */
package com.gl.module.walk.kingdialog

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.bravavik.android.worker.KingDialogWorker
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.utils.LogUtils
import com.zm.module.walk.data.KingDialogEntity
import configs.getArray
import configs.getHttp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * @title : 王弹窗
 */
class KingDialogManager {

    private val tag = "KingDialogManager"

    companion object {
        fun getInstance(): KingDialogManager {
            return instanceHolder.value
        }

        private val instanceHolder: Lazy<KingDialogManager> = lazy {
            KingDialogManager()
        }
    }

    private val worker: KingDialogWorker by lazy { KingDialogWorkerImpl() }


    fun load(host: BaseFragment) {
        MainScope().launch {
            val config = loadConfig()
            // Removing the observer before adding it keeps it registered once when load runs again
            // for the same host.
            host.lifecycle.removeObserver(fragmentLifecycleObserver)
            host.lifecycle?.addObserver(fragmentLifecycleObserver)
            if (config.isNotEmpty()) worker.start(config, host)
        }
    }

    /**
     * If the response or the parsed array is null, the trailing elvis returns an empty list, and
     * load does not start the worker.
     */
    suspend fun loadConfig(): List<KingDialogEntity> = withContext(Dispatchers.IO) {
        val response = getHttp(Kue.kue).post {
            setSynch(true)
            setUrl("walk/strategy_dialog/get_list")
        }
        LogUtils.tag(tag).i("KingDialog loadConfig res=$response")
        response?.let { getArray(response, KingDialogEntity::class.java) }
    } ?: listOf()

    private val fragmentLifecycleObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onHostDestroy() {
            worker.cancel()
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun onHostPause() {
            worker.pause()
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onHostResume() {
            worker.resume()
        }

    }


}
