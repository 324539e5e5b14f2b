/*
 * Shows the page named by the "url" intent extra in the layout's WebView, with JavaScript enabled.
 */
package com.example.flow

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView

import cn.flownow.www.R

class WebActivity : Activity() {

    private var url: String = ""

    // 设置WebView的初始化
    private fun setupWebView() {
        val webView: WebView = findViewById(R.id.webView)
        webView.loadUrl(url)

        webView.settings.javaScriptEnabled = true  // 启用JavaScript
    }

    // 重写Activity的onCreate方法
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The extra must be present, because a missing one makes the cast to String throw inside
        // onCreate.
        url = intent.getStringExtra("url") as String
        setContentView(R.layout.activity_web)

        setupWebView()  // 初始化WebView
    }
}
