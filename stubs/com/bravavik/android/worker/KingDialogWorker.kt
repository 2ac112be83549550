// The strategy-dialog worker's interface, under the SDK package the app names; its one implementation is the app's KingDialogWorkerImpl.
package com.bravavik.android.worker

import com.zm.common.BaseFragment
import com.zm.module.walk.data.KingDialogEntity

interface KingDialogWorker {
    /** Shows [config]'s dialogs in turn in [host]. */
    fun start(config: List<KingDialogEntity>, host: BaseFragment)

    /** Stops showing and forgets the rest. */
    fun cancel()

    /** Holds the next dialog back. */
    fun pause()

    /** Goes on showing. */
    fun resume()
}
