/*
 * Fills a running leaderboard screen with a toolbar title, the signed-in user's avatar and name, a
 * rank number, the user's distance and a ranked list of other runners. The work starts in
 * onFragmentFirstVisible. It sets the title and rank, then registers observers on the stepCount
 * and rankList LiveData of the activity-scoped HwRunViewModel. After that it starts initData and
 * asks the view model to load the ranking. The first three ranking entries fill fixed podium
 * views, and the rest go to a RecyclerView whose rows are numbered from 4. Each step count is
 * turned into kilometre text with SportStepJsonUtils.getDistanceByStep.
 */
package com.zm.sport_zy.fragment.v2

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.bumptech.glide.Glide
import com.zm.common.BaseFragment
import com.zm.common.utils.ScreenUtils
import com.zm.module.walk.core.SportStepJsonUtils
import com.zm.sport_zy.R
import com.zm.sport_zy.adapter.KotlinDataAdapter
import com.zm.sport_zy.entity.RankEntity
import com.zm.sport_zy.model.HwRunViewModel
import configs.Constants
import configs.load
import com.ys.module.mine.repository.UserDatabaseHelper
import java.util.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RunningRankListFragment : BaseFragment() {
    /**
     * Avatar size in pixels for 32dp. It is passed to load for the header avatar and for every
     * list row.
     */
    private val iconSize = ScreenUtils.dpToPx(32f)
    companion object {
        fun newInstance() = RunningRankListFragment()
    }
    @JvmField
    @Autowired
    var title = ""
    /**
     * The model is scoped to the activity, so other fragments of that activity see the same
     * stepCount and rankList. The first access needs an attached activity.
     */
    private val viewModel: HwRunViewModel by lazy {
        ViewModelProviders.of(activity!!)[HwRunViewModel::class.java]
    }

    /**
     * Reads the online user on the IO dispatcher, then fills the avatar and name on Main. Nothing
     * happens if there is no online user, if the activity is finishing or is gone, or if the
     * fragment's view is null.
     */
    private fun initData() {
        GlobalScope.launch(Dispatchers.Main) {
            val entity = withContext(Dispatchers.IO) {
                UserDatabaseHelper.getInstance().userDatabase.userInfoDao().onlineUser
            }
            entity?.run {
                if (activity?.isFinishing?.not() == true) {
                    // A non-empty head_img URL is loaded at iconSize. Otherwise a default drawable
                    // is chosen: Constants.SEX 1 gives the man image, and any other value gives
                    // the woman image.
                    if (!this.head_img.isNullOrEmpty()) {
                        this@RunningRankListFragment.view?.findViewById<ImageView>(R.id.hw_rank_img)?.apply {
                            load(this,
                                this@run.head_img,
                                null,
                                null,
                                iconSize)
                        }
                    } else {
                        if (Constants.SEX == 1) {
                            this@RunningRankListFragment.view?.findViewById<ImageView>(R.id.hw_rank_img)?.apply {
                                load(this, com.ys.module.mine.R.drawable.img_head_man)
                            }
                        } else {
                            this@RunningRankListFragment.view?.findViewById<ImageView>(R.id.hw_rank_img)?.apply {
                                load(this, com.ys.module.mine.R.drawable.img_head_woman)
                            }
                        }
                    }
                    this@RunningRankListFragment.view?.findViewById<TextView>(R.id.hw_rank_name)?.apply {
                        text = entity.user_name
                    }

                }
            }
        }
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        println("RunningRankListFragment onActivityCreated")
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        println("RunningRankListFragment onCreateView")
        return inflater.inflate(R.layout.review_running_rank_list_fragment, container, false)
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        println("RunningRankListFragment onFragmentFirstVisible")
        val args = this.arguments
        // A non-empty injected title wins. Otherwise the arguments' "title" is used. If both are
        // empty, the toolbar keeps whatever text the layout gives it.
        if (TextUtils.isEmpty(title)) {
            if (!TextUtils.isEmpty(args?.getString("title"))) {
                requireView().findViewById<TextView>(R.id.name_toolbar).apply {
                    text = args?.getString("title")
                }
            }
        } else {
            requireView().findViewById<TextView>(R.id.name_toolbar).apply {
                text = title
            }
        }
        // the user's own rank is a random value from 150 to 349
        val rank = Random().nextInt(200)
        requireView().findViewById<TextView>(R.id.hw_rank_num).apply {
            text = "${rank + 150}"
        }
        // Each stepCount emission rewrites the user's distance text.
        viewModel.stepCount.observe(this, Observer {
            requireView().findViewById<TextView>(R.id.hw_rank_step).apply {
                text = "${SportStepJsonUtils.getDistanceByStep(it)}公里"
            }
        })
        // Reads indexes 0 to 2 directly, so every emitted list must hold at least three entries.
        viewModel.rankList.observe(this, Observer {
            Glide.with(activity!!).load(it[0].headimgurl)
                .into(requireView().findViewById(R.id.hw_run_img1))
            Glide.with(activity!!).load(it[1].headimgurl)
                .into(requireView().findViewById(R.id.hw_run_img2))
            Glide.with(activity!!).load(it[2].headimgurl)
                .into(requireView().findViewById(R.id.hw_run_img3))
            requireView().findViewById<TextView>(R.id.hw_run_name1).text = it[0].nickname
            requireView().findViewById<TextView>(R.id.hw_run_name2).text = it[1].nickname
            requireView().findViewById<TextView>(R.id.hw_run_name3).text = it[2].nickname
            requireView().findViewById<TextView>(R.id.hw_run_step1).text =
                "${SportStepJsonUtils.getDistanceByStep(it[0].step)}公里"
            requireView().findViewById<TextView>(R.id.hw_run_step2).text =
                "${SportStepJsonUtils.getDistanceByStep(it[1].step)}公里"
            requireView().findViewById<TextView>(R.id.hw_run_step3).text =
                "${SportStepJsonUtils.getDistanceByStep(it[2].step)}公里"
            // entries shown in the list are numbered from 4 on
            var index = 4;
            // drop(3) keeps the same entity objects, so setting rank changes the entries held in
            // the view model's list. For example, a list of 10 gives 7 rows ranked 4 to 10. A list
            // of exactly 3 gives an empty RecyclerView.
            val newList = it.drop(3)
            newList.forEach {
                it.rank = index
                index++
            }
            // Each rankList emission builds a new layout manager and adapter, which replace the
            // previous ones.
            val layoutManager = LinearLayoutManager(activity)
            requireView().findViewById<RecyclerView>(R.id.hw_rank_list).layoutManager = layoutManager
            val adapter = KotlinDataAdapter.Builder<RankEntity>()
                .setData(newList)
                .setLayoutId(R.layout.item_rank)
                .bindData { itemView, itemData ->
                    itemView.findViewById<TextView>(R.id.hw_rank_num).apply {
                        text = "${itemData.rank}"
                    }
                    // Row avatars use the same load helper and size as the header avatar.
                    load(itemView.findViewById(R.id.hw_rank_img), itemData.headimgurl,null,null,iconSize)
                    itemView.findViewById<TextView>(R.id.hw_rank_name).apply {
                        text = itemData.nickname
                    }
                    itemView.findViewById<TextView>(R.id.hw_rank_step).apply {
                        text = "${SportStepJsonUtils.getDistanceByStep(itemData.step)}公里"
                    }
                }
                .build()
            requireView().findViewById<RecyclerView>(R.id.hw_rank_list).adapter = adapter
        })
        // initData runs in its own coroutine, while loadRankList triggers the rankList update that
        // the observer above handles.
        initData()
        viewModel.loadRankList()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        println("RunningRankListFragment onViewCreated")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
