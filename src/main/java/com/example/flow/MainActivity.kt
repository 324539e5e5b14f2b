package com.example.flow

import android.app.Activity

/** 用户同意隐私协议后进入的主界面 */
class MainActivity : Activity()
