/*
 * Builds the user-center screen: it inflates a layout and, on first visibility, loads the user and
 * wires up observers and click handlers. User changes from UserLiveData lead to updateUserUI,
 * which reads the online user from the database on the IO dispatcher and then sets the avatar,
 * name and button visibility on the main thread. Account deletion goes from a reused dialog to
 * viewModel.deleteAccount(), and its result comes back through deleteResult(). Other handlers open
 * router paths, copy the contact text, clear the image cache or sign out through the view model.
 */
package com.zm.sport_zy.fragment.v2

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bravavik.android.event.UserEventBus
import com.bravavik.android.image.GlideUtils
import com.bravavik.android.menu.MineMenuData
import com.ys.module.mine.component.DeleteBeforeDialog
import com.ys.module.mine.model.MinelistEntity
import com.ys.module.mine.repository.UserDatabaseHelper
import com.ys.module.mine.viewmodel.UserInfoViewModel
import com.zm.common.BaseActivity
import com.zm.common.BaseFragment
import com.zm.common.utils.ScreenUtils
import com.zm.sport_zy.R
import configs.Constants
import configs.H5
import configs.load
import kotlinx.android.synthetic.main.review_user_center_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import livedata.UserLiveData
import livedata.WxBindStateLiveData

class UserCenterFragment : BaseFragment() {

    /**
     * Scoped to BaseActivity.activity rather than to this fragment, so other fragments using that
     * activity share the same instance; lazy, so it is first created in onFragmentFirstVisible.
     */
    private val viewModel: UserInfoViewModel by lazy {
        ViewModelProviders.of(BaseActivity.activity).get(
            UserInfoViewModel::class.java
        )
    }
    /**
     * Starts empty and is replaced by MineMenuData.createMenuList() when initData runs.
     */
    var menuList: ArrayList<MinelistEntity> = arrayListOf()

    /**
     * Avatar size in pixels, converted from 66 dp so it keeps the same physical size on every
     * screen density; passed to both remote avatar loads.
     */
    private val headImageSize = ScreenUtils.dpToPx(66f);


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.review_user_center_fragment, container, false)
    }

    /**
     * Setup runs on first visibility rather than in onCreateView; initUser runs before initView,
     * and the view model's loadUser() is called before both.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        viewModel.loadUser()
        initUser()
        initData()
        initView()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    private fun initData() {
        menuList = MineMenuData.createMenuList();
    }

    /**
     * One dialog instance is built with the fragment and reused for every tap; confirming it calls
     * viewModel.deleteAccount().
     */
    private val deleteDialog =
        DeleteBeforeDialog.newInstance().apply {
            this.setTips("账号注销后，此账号的全部数据信息将被彻底删除且不可恢复，确认要注销吗?")
            this.setDeleteClick { viewModel.deleteAccount() }
        }

    private fun initUser() {

        // The emitted value is ignored; any emission re-reads the online user from the database
        // through updateUserUI.
        UserLiveData.observe(this, Observer {
            updateUserUI()
        })

        WxBindStateLiveData.observe(this, Observer {
            // Updates that arrive while the fragment is not resumed are dropped, and the avatar
            // changes only when errorCode is 0.
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                if (it.errorCode == 0) {
                    image_head_image
                        .load(it.head_img, null, null, headImageSize);
                    // Forces a redraw of the avatar view after the new image is requested.
                    image_head_image.invalidate();
                }
            }
        })

        UserEventBus.observe(this) { }

        // Renders once right away instead of waiting for the first LiveData emission.
        updateUserUI()

        btn_log_off.run {
            setOnClickListener {
                showDeleteDialog()
            }
        }
    }

    private fun showDeleteDialog() {
        try {
            // A dialog fragment that is already added is dismissed first, so the same instance is
            // not added twice; any exception from dismissing or showing is caught and the tap has
            // no effect.
            if (deleteDialog.isAdded) {
                deleteDialog.dismissAllowingStateLoss()
            }
            deleteDialog.show(BaseActivity.activity.supportFragmentManager, "showDelete")
        } catch (e: Throwable) {
        }
    }

    private fun initView() {
        btn_login.setOnClickListener {
            router.push("/module_mine/index/login")
        }
        sv_xy.setOnClickXYListenr { _, _ -> }
        hw_mine_info.run {
            setOnClickListener {
                // Tourist sessions go to the login page, all others to the personal center.
                if (Constants.IS_TOURIST) {
                    router.push("/module_mine/index/login")
                } else {
                    router.push("/module_mine/index/mycenter")
                }
            }

        }

        hw_mine_body.run {
            setOnClickListener {
                router.push(
                    "/module_task/page", mapOf("url" to H5.STEP_COUNT_URL)
                )

            }
        }

        viewModel.deleteResult().observe(this, Observer {
            if (lifecycle.currentState != Lifecycle.State.RESUMED) return@Observer
            // The toast is shown only when all three flags match: member 0, no phone binding
            // required and isDelete true.
            if (it.member == 0 && !it.need_bind_phone && it.isDelete) {
                toast("账号已注销");
            }
        })

        hw_mine_line_us.setOnClickListener {

            val manager: ClipboardManager =
                BaseActivity.activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Copies whatever qq_text currently shows, either the fixed text or the value from
            // contactQq().
            val data = ClipData.newPlainText(Constants.PACKAGE_NAME, qq_text.text)
            manager.setPrimaryClip(data)
            toast("复制QQ号成功");

        }
        viewModel.loadContactQq();
        viewModel.contactQq().observe(this, Observer {
            qq_text.text = it
        })

        // This fixed text is set after the observer is registered; a value later delivered by contactQq()
        // replaces it.
        qq_text.text = "加qq:qq:123456789";
        hw_mine_clear_cache.run {

            setOnClickListener {
                val builder: AlertDialog.Builder =
                    AlertDialog.Builder(BaseActivity.activity)
                builder.setPositiveButton(
                    "确认",
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            // The spinner is shown on the main thread before the cache is cleared
                            // on a background coroutine, then hidden on Main once clearing
                            // returns; safe calls skip the views if they are gone.
                            progressbar_loading?.visibility =
                                (View.VISIBLE)
                            GlobalScope.launch {
                                GlideUtils.clearImageCache(BaseActivity.activity)
                                GlobalScope.launch(Dispatchers.Main) {
                                    progressbar_loading?.visibility =
                                        (View.GONE)
                                    toast("缓存清理完成")


                                }
                            }
                        }
                    }
                )

                builder.setNegativeButton("取消", null)

                builder.setTitle("确定要删除所有缓存？")
                builder.show()
            }

        }

        hw_mine_about.run {
            setOnClickListener {
                router.push("/module_mine/index/about")
            }
        }

        hw_mine_logout.run {
            setOnClickListener {
                viewModel.signOut();
            }
        }
    }

    private fun updateUserUI() {
        GlobalScope.launch(Dispatchers.Main) {
            // The DAO query runs on the IO dispatcher, and the coroutine resumes on Main with the
            // result before any view is touched.
            val userInfoEntity = withContext(Dispatchers.IO) {
                UserDatabaseHelper.getInstance()
                    .userDatabase.userInfoDao().getOnlineUser()
            }
            if (userInfoEntity != null) {
                // Stops before touching views when the fragment has no activity or it is
                // finishing.
                if (activity == null || activity!!.isFinishing) {
                    return@launch
                }
                if (userInfoEntity.head_img.isNullOrEmpty()) {
                    // With no avatar URL a default drawable is chosen by Constants.SEX: 1 gives
                    // the male image, any other value the female one.
                    if (Constants.SEX == 1) {
                        image_head_image
                            ?.load(com.ys.module.mine.R.drawable.img_head_man)
                    } else {
                        image_head_image
                            ?.load(com.ys.module.mine.R.drawable.img_head_woman)
                    }
                } else {
                    image_head_image
                        ?.load(userInfoEntity.head_img, null, null, headImageSize)
                }
                // The login button is hidden in both branches; only member == 1 shows logout and
                // log-off, so member 0 or 2 hides all three.
                if (1 != userInfoEntity.member) {
                    btn_login?.visibility = View.GONE
                    hw_mine_logout?.visibility = View.GONE;
                    btn_log_off?.visibility = View.GONE;
                } else {
                    btn_login?.visibility = View.GONE

                    hw_mine_logout?.visibility =
                        View.VISIBLE;
                    btn_log_off?.visibility = View.VISIBLE;
                }
                // The name is set only when an online user row exists; a null result leaves every
                // view unchanged.
                txt_username?.text =
                    userInfoEntity.user_name
            }
        }
    }

    override fun onVisible() {
        super.onVisible()

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
