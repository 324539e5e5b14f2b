/*
 * Robolectric tests drive the app's launcher activity through its privacy-consent flow by checking
 * which activity it starts next and what it stores under "AllowKey" in "MyPrefs". Each test first
 * calls launch, then reads started intents from the activity's shadow. assertStarted checks the
 * target, the manifest entry and the "url" extra. assertMainStarted adds the task-clearing flags.
 */
package com.example.flow

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Process
import android.view.View
import android.webkit.WebView
import cn.flownow.www.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess

@RunWith(RobolectricTestRunner::class)
class FlowTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    /**
     * These are the same preferences the launcher reads, so writing here before launch simulates
     * an earlier consent.
     */
    private val prefs = app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)

    private fun launch(): Activity {
        // The class comes from the manifest's launcher entry, so the tests follow whichever
        // activity is declared there.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    private fun assertStarted(a: Activity, cls: Class<*>, url: String? = null): Intent {
        // Each read removes the intent from the shadow's queue, so repeated calls see later starts
        // in order.
        val next = shadowOf(a).nextStartedActivity
        assertEquals(cls.name, next.component!!.className)
        assertNotNull(app.packageManager.resolveActivity(next, 0))
        // With the default null, this asserts the intent carries no "url" extra at all.
        assertEquals(url, next.getStringExtra("url"))
        return next
    }

    private fun assertMainStarted(a: Activity) {
        val f = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Masking ignores any other flags, but both of these must be set.
        assertEquals(f, assertStarted(a, MainActivity::class.java).flags and f)
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    @Test fun start() {
        val a = launch()
        assertTrue(a is OtherActivity)
        for (id in intArrayOf(R.id.tap1, R.id.tap2, R.id.btn_agree, R.id.btn_disagree)) assertTrue(a.findViewById<View>(id).isShown)
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test fun returningUser() {
        prefs.edit().putString("AllowKey", "true").commit()
        assertMainStarted(launch())
        prefs.edit().putString("AllowKey", "TRUE").commit()
        // Only the exact string "true" counts, so "TRUE" starts nothing.
        assertNull(shadowOf(launch()).nextStartedActivity)
    }

    @Test fun agree() {
        val a = launch()
        a.click(R.id.btn_agree)
        assertEquals("true", prefs.getString("AllowKey", null))
        assertMainStarted(a)
    }

    @Test fun disagree() {
        launch().click(R.id.btn_disagree)
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        assertFalse(prefs.contains("AllowKey"))
    }

    @Test fun links() {
        val a = launch()
        a.click(R.id.tap1)
        assertStarted(a, WebActivity::class.java, "https://www.app-host.example/agreement.html")
        a.click(R.id.tap2)
        assertStarted(a, WebActivity::class.java, "https://www.app-host.example/zc.html")
    }

    @Test fun webActivity() {
        val url = "https://www.app-host.example/zc.html"
        val w = Robolectric.buildActivity(WebActivity::class.java, Intent(app, WebActivity::class.java).putExtra("url", url)).setup().get()
            .findViewById<WebView>(R.id.webView)
        assertEquals(url, shadowOf(w).lastLoadedUrl)
        assertTrue(w.settings.javaScriptEnabled)
        // Without the "url" extra, setup is expected to throw.
        assertThrows(NullPointerException::class.java) { Robolectric.buildActivity(WebActivity::class.java).setup() }
    }

    @Test fun mainActivity() {
        assertNotNull(Robolectric.buildActivity(MainActivity::class.java).setup().get())
    }
}
