package livedata

import androidx.lifecycle.MutableLiveData

/** Tells the pages showing the user's coins that the balance changed and is to be loaded again. */
object CoinInfoLiveData : MutableLiveData<Boolean>() {
    /**
     * Uses postValue, so it may be called off the main thread. Several posts made close together
     * can reach observers as one.
     */
    fun refresh() = postValue(true)

    /** The WVJB handlers' name for [refresh]: the held balance is stale. */
    fun clear() = refresh()
}
