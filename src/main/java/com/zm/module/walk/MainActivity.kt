/*
 * Shows two buttons: btn1 pushes the "/module_walk/index" route through the router inherited from
 * BaseActivity, and btn2 sends its clicks to Button2ClickListener.
 */
package com.zm.module.walk

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.zm.common.BaseActivity

class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<Button>(R.id.btn1).setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {
                router.push("/module_walk/index")
            }
        })
        findViewById<Button>(R.id.btn2).setOnClickListener(Button2ClickListener)
    }
}
