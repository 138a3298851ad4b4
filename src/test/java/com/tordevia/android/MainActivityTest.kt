package com.tordevia.android

import android.os.Looper
import android.view.View

import androidx.fragment.app.Fragment

import com.tordevia.android.ui.SplashScreenFragment
import com.tordevia.android.ui.WebViewFragment
import com.tordevia.androidLA.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun shownFragment(): Fragment = activity.supportFragmentManager
        .findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments[0]

    @Test
    fun launchShowsSplashThenLoadsPortal() {
        val splash = shownFragment()
        assertTrue(splash is SplashScreenFragment)
        assertEquals(View.VISIBLE, splash.requireView().visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        val webView = (shownFragment() as WebViewFragment).binding.wvTordeviaWebPage
        assertEquals(TORDEVIA_URL, shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(webView.settings.domStorageEnabled)
        assertEquals(115, webView.settings.textZoom)
    }
}
