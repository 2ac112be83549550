/*
 * Builds its whole layout in code and loads the page only after the view tree is set; without a
 * url the WebView stays blank.
 */
package com.zm.module.task.component

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/** The customer-service chat: the "url" extra in a WebView, under a title bar unless "no_bar". */
class CustomerServiceActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = TextView(this).apply {
            text = "在线客服"
            textSize = 18f
            setPadding(32, 24, 32, 24)
            // GONE takes the bar out of the layout, so the WebView gets its space too.
            visibility = if (intent.getBooleanExtra("no_bar", false)) View.GONE else View.VISIBLE
        }
        val webView = WebView(this).apply {
            settings.javaScriptEnabled = true
            // A plain WebViewClient keeps link clicks inside this WebView instead of opening a
            // browser.
            webViewClient = WebViewClient()
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(title)
            // Height 0 with weight 1 gives the WebView all the height left under the title.
            addView(webView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        })
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
    }
}
