package com.zm.module.walk.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.bravavik.android.ads.NewsFeedAd
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.module.walk.adapter.NewsAdapter
import com.zm.module.walk.data.AdViewEntity
import com.zm.module.walk.data.NewsAdBaseEntity
import com.zm.module.walk.data.NewsEntity
import com.zm.module.walk.data.NewsListEntity
import configs.get
import configs.getErrorCode
import configs.getHttp

/**
 * The news list: one page of the server's /news/getNewsList for a channel, shown through
 * NewsAdapter in a MyRecyclerView. An item with an ad_id is an ad row holding the ad service's view.
 */
class NewsChildFragment : BaseFragment() {
    /**
     * The request's callback fills this with postValue, so it may come from any thread.
     */
    private val newsData = MutableLiveData<NewsEntity>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // requireArguments throws unless the fragment was made through getInstance.
        val adapter = NewsAdapter(requireArguments().getString(VIEW_TYPE, ""))
        // Tied to the view's lifecycle, so a rebuilt view gets the last list again and old views
        // stop receiving it.
        newsData.observe(viewLifecycleOwner, Observer { news ->
            adapter.setList(news.list.orEmpty().map { toRow(it) })
        })
        return MyRecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new request runs each time the view is created. A failed request or a non-zero error
        // code leaves the list as it was.
        getHttp(Kue.kue).post {
            url = "/news/getNewsList"
            // Missing arguments give channel 0 and page 0.
            data = mapOf("channel" to requireArguments().getInt(CHANNEL), "page" to requireArguments().getInt(PAGE))
            then {
                if (getErrorCode(it) == 0) {
                    get(it, NewsEntity::class.java)?.let { news -> newsData.postValue(news) }
                }
            }
        }
    }

    /**
     * A row with an ad_id becomes an ad row, and its ad view is loaded now with this context.
     */
    private fun toRow(item: NewsListEntity): NewsAdBaseEntity =
        item.ad_id?.let { AdViewEntity(NewsFeedAd.load(requireContext(), it)) } ?: item

    companion object {
        private const val CHANNEL = "channel"
        private const val PAGE = "page"
        private const val VIEW_TYPE = "view_type"

        /** The list of [channel]'s news page [page]; [viewType] prefixes its click events. */
        @JvmStatic
        fun getInstance(channel: Int, page: Int, viewType: String): Fragment = NewsChildFragment().apply {
            arguments = Bundle().apply {
                putInt(CHANNEL, channel)
                putInt(PAGE, page)
                putString(VIEW_TYPE, viewType)
            }
        }
    }
}
