/*
 * Shows a consent screen that decides whether to enter MainActivity based on a stored agreement
 * flag. onCreate opens the preferences store and reads the flag, launching MainActivity at once if
 * it is "true", then wires the buttons and link views. Agreeing writes "true" before launching,
 * declining kills the process, and each link opens WebActivity with a page address in the "url"
 * extra.
 */
package com.example.flow

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import cn.flownow.www.R

class OtherActivity : Activity() {

    /** 初始化隐私协议状态存储 */
    private fun initPrivacyPrefs() {
        preferences = getSharedPreferences(prefsName, MODE_PRIVATE)
    }

    /** 检查隐私协议是否允许 */
    private fun checkIfAllowed() {
        // The stored value is compared as a string, so the default "false", any other value, or a
        // null from an unset store keeps the user on this screen.
        if (getAllowValue() == "true") {
            // 用户已同意协议，跳转到MainActivity
            startMainActivity()
        }
    }

    /** 设置UI元素的点击事件 */
    private fun setupUIListeners() {
        // 同意按钮点击事件
        val agreeBtn: Button = findViewById(R.id.btn_agree)
        agreeBtn.setOnClickListener { saveAgreementAndProceed() }

        // 不同意按钮点击事件
        val disagreeBtn: Button = findViewById(R.id.btn_disagree)
        disagreeBtn.setOnClickListener { exitApp() }

        // 用户协议点击事件
        val agreementTV: TextView = findViewById(R.id.tap1)
        agreementTV.setOnClickListener { openAgreementWebPage() }

        // 隐私政策点击事件
        val privacyTV: TextView = findViewById(R.id.tap2)
        privacyTV.setOnClickListener { openPrivacyPolicyWebPage() }
    }

    /** 跳转到主Activity并清除任务栈 */
    private fun startMainActivity() {
        val intent = Intent(this@OtherActivity, MainActivity::class.java).apply {
            // NEW_TASK with CLEAR_TASK removes this consent screen from the task, so Back from
            // MainActivity does not return here.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
    }

    /** 保存隐私协议同意状态并跳转到主Activity */
    private fun saveAgreementAndProceed() {
        // The flag is written first so that the next launch skips this screen.
        savePrivacyAgreement()
        startMainActivity()
    }

    /** 退出应用 */
    private fun exitApp() {
        android.os.Process.killProcess(android.os.Process.myPid())
    }

    /** 打开用户协议网页 */
    private fun openAgreementWebPage() {
        val intent = Intent(this@OtherActivity, WebActivity::class.java).apply {
            putExtra("url", "https://www.app-host.example/agreement.html")
        }
        startActivity(intent)
    }

    /** 打开隐私政策网页 */
    private fun openPrivacyPolicyWebPage() {
        val intent = Intent(this@OtherActivity, WebActivity::class.java).apply {
            putExtra("url", "https://www.app-host.example/zc.html")
        }
        startActivity(intent)
    }

    private val prefsName = "MyPrefs" // 存储用户协议状态的SharedPreferences名称
    private val allowKey = "AllowKey" // 存储用户协议状态的键名
    /**
     * This stays null until initPrivacyPrefs runs; both helpers use safe calls, so before that,
     * reads yield null and writes do nothing.
     */
    private var preferences: SharedPreferences? = null // 存储用户协议状态的SharedPreferences实例

    /** 获取存储的协议同意状态 */
    private fun getAllowValue(): String? {
        return preferences?.getString(allowKey, "false") // 默认返回false
    }

    /** 保存用户同意协议状态 */
    private fun savePrivacyAgreement() {
        preferences?.edit()?.apply {
            putString(allowKey, "true") // 设置为true表示用户已同意
            // commit writes synchronously, so the flag is stored before MainActivity starts.
            commit()
        }
    }

    /** 当Activity创建时调用 */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        initPrivacyPrefs() // 初始化隐私协议状态存储
        checkIfAllowed()   // 检查用户是否已同意隐私协议
        setupUIListeners() // 设置UI监听器
    }
}
