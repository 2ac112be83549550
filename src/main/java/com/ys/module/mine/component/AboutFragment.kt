/*
 * Shows the app's label and "v" followed by its versionName, both read from the package manager
 * when the view is made.
 */
package com.ys.module.mine.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.ys.module.mine.R
import com.zm.common.BaseFragment

/** About: the app's name and version. */
@Route(path = "/module_mine/index/about")
class AboutFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.mine_about_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        // loadLabel gives the manifest label, or the package name when no label is set.
        view.findViewById<TextView>(R.id.mine_about_name).text = context.applicationInfo.loadLabel(context.packageManager)
        // getPackageInfo for the app's own package, with no flags, only to read versionName.
        view.findViewById<TextView>(R.id.mine_about_version).text =
            "v" + context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }
}
