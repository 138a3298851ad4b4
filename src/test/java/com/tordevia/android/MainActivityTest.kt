/*
 * Robolectric tests drive MainActivity from its splash to WebViewFragment on a paused main looper.
 * They advance the clock with idle to trigger delayed work such as the splash handoff, the load
 * timeout and the retry delay. After launch, tests call the web view's chrome and view clients
 * directly to fake progress, errors and link taps, then assert on view visibility, started intents
 * and toasts. The network helper must run before the splash is idled past, so the fragment finds
 * internet capability when it arrives.
 */
package com.tordevia.android

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment

import com.tordevia.android.ui.SplashScreenFragment
import com.tordevia.android.ui.WebViewFragment
import com.tordevia.androidLA.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit makes a new instance per test, so each test gets a fresh activity already taken
     * through create, start and resume.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()

    /**
     * The navigation host's child fragment manager holds the current destination, and index 0
     * assumes exactly one fragment is shown.
     */
    private fun shownFragment(on: MainActivity = activity): Fragment = on.supportFragmentManager
        .findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments[0]

    /**
     * idleFor moves the paused main looper's clock forward and runs every task that falls due,
     * across all activities built in the test.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Launches past the splash; with network, Robolectric's network gets internet capability. */
    private fun portal(network: Boolean = true): WebViewFragment {
        // Without this block the shadow's active network has no internet capability, so the
        // fragment treats the device as offline.
        if (network) {
            val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        }
        // 1500 ms must outlast the splash, or the cast below fails on the splash fragment.
        idle(1500)
        return shownFragment() as WebViewFragment
    }

    private val WebViewFragment.client get() = binding.wvTordeviaWebPage.webViewClient
    private val WebViewFragment.message get() = binding.groupNoInternetMessage.visibility
    /**
     * Calling the chrome client directly stands in for a real page reporting its load percentage.
     */
    private fun WebViewFragment.progress(percent: Int) =
        binding.wvTordeviaWebPage.webChromeClient!!.onProgressChanged(binding.wvTordeviaWebPage, percent)

    private fun WebViewFragment.route(url: String): Pair<Boolean, Intent?> {
        // A minimal main-frame GET with a user gesture, enough for shouldOverrideUrlLoading to
        // route by URL.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // The first value is whether the client consumed the URL. The second is the next started
        // activity, or null, and reading it also removes it from the shadow's queue.
        return client.shouldOverrideUrlLoading(binding.wvTordeviaWebPage, request) to
                shadowOf(activity).nextStartedActivity
    }

    @Test
    fun launchShowsSplashThenLoadsPortal() {
        val splash = shownFragment()
        assertTrue(splash is SplashScreenFragment)
        assertEquals(View.VISIBLE, splash.requireView().visibility)
        // Rotated, and sent home, during the splash; both still reach the portal.
        val rotated = Robolectric.buildActivity(MainActivity::class.java).setup().recreate().get()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop()
        val webView = portal().binding.wvTordeviaWebPage
        assertTrue(shownFragment(rotated) is WebViewFragment)
        home.restart().resume()
        idle(1500)
        assertTrue(shownFragment(home.get()) is WebViewFragment)
        assertEquals(TORDEVIA_URL, shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(webView.settings.domStorageEnabled)
        // The portal settings are checked after loading: JavaScript and DOM storage on, text zoom
        // at 115 percent.
        assertEquals(115, webView.settings.textZoom)
    }

    @Test
    fun pageShowsAtSixtyPercentAndStopsTheTimeout() {
        val fragment = portal()
        // 59 percent is one below the threshold, so the spinner still shows and the page stays
        // hidden.
        fragment.progress(59)
        assertEquals(View.VISIBLE, fragment.binding.progressBar.visibility)
        assertEquals(View.GONE, fragment.binding.wvTordeviaWebPage.visibility)
        fragment.progress(60)
        assertEquals(View.GONE, fragment.binding.progressBar.visibility)
        assertEquals(View.VISIBLE, fragment.binding.wvTordeviaWebPage.visibility)
        assertEquals(View.VISIBLE, fragment.binding.groupWebView.visibility)
        // 11000 ms passes the 10 s timeout, so no message here shows that reaching 60 percent
        // cancelled it.
        idle(11000)
        assertEquals(View.GONE, fragment.message)
    }

    @Test
    fun otherErrorsShowTheOfflineMessageOnlyWhenTheLoadIsDone() {
        val fragment = portal()
        // A connect error is held back while loading continues, unlike the errors in the loop
        // below, and appears only once progress hits 100.
        fragment.client.onReceivedError(fragment.binding.wvTordeviaWebPage, WebViewClient.ERROR_CONNECT, "", TORDEVIA_URL)
        assertEquals(View.GONE, fragment.message)
        fragment.progress(100)
        assertEquals(View.VISIBLE, fragment.message)
        assertEquals(View.GONE, fragment.binding.groupWebView.visibility)
    }

    @Test
    fun noNetworkShowsTheOfflineMessage() {
        val fragment = portal(network = false)
        fragment.progress(80)
        assertEquals(View.VISIBLE, fragment.message)
        assertEquals(activity.getString(R.string.no_internet_message), fragment.binding.tvNoInternet.text)
        fragment.binding.groupNoInternetMessage.visibility = View.GONE
        // Restarting a page load while offline brings the hidden message back.
        fragment.client.onPageStarted(fragment.binding.wvTordeviaWebPage, TORDEVIA_URL, null)
        assertEquals(View.VISIBLE, fragment.message)
    }

    @Test
    fun timeoutsAndDisconnectsShowTheOfflineMessageAtOnce() {
        val fragment = portal()
        for ((code, description) in listOf(
            WebViewClient.ERROR_TIMEOUT to "", -2 to "", WebViewClient.ERROR_UNKNOWN to "net::ERR_INTERNET_DISCONNECTED"
        )) {
            // Hiding the message before each error makes every error prove on its own that it
            // shows the message.
            fragment.binding.groupNoInternetMessage.visibility = View.GONE
            fragment.client.onReceivedError(fragment.binding.wvTordeviaWebPage, code, description, TORDEVIA_URL)
            assertEquals(description, View.VISIBLE, fragment.message)
        }
    }

    @Test
    fun slowLoadShowsSomethingWentWrong() {
        val fragment = portal()
        // Exactly 10000 ms with no progress fires the timeout, which uses different text from the
        // offline message.
        idle(10000)
        assertEquals(View.VISIBLE, fragment.message)
        assertEquals(activity.getString(R.string.something_went_wrong), fragment.binding.tvNoInternet.text)
    }

    @Test
    fun linksAreRouted() {
        val fragment = portal()
        // A link on the portal's own host stays in the WebView: not consumed, no intent.
        assertEquals(false to null, fragment.route("https://$TORDEVIA_HOST/news/1"))

        // A tweet-intent link becomes a share chooser carrying the portal URL instead of opening
        // the link.
        val (handled, chooser) = fragment.route("https://$TWITTER_HOST/intent/tweet")
        assertTrue(handled)
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        assertEquals("Share", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        assertEquals("News", share.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals(TORDEVIA_URL, share.getStringExtra(Intent.EXTRA_TEXT))

        // A social profile and an unrelated host both open externally with ACTION_VIEW on the
        // unchanged URI.
        for (url in listOf(TORDEVIA_FACEBOOK, "https://example.org/page")) {
            val (opened, view) = fragment.route(url)
            assertTrue(opened)
            assertEquals(Intent.ACTION_VIEW, view!!.action)
            assertEquals(Uri.parse(url), view.data)
        }
        // With checkActivities on, starting an unresolvable intent throws. The unknown scheme
        // still returns true without crashing the test.
        shadowOf(activity.application).checkActivities(true)
        assertTrue(fragment.route("unhandled:page").first)
    }

    @Test
    fun tryAgainWithNetworkReloadsAfterASecondAndRestartsTheTimer() {
        val fragment = portal()
        fragment.client.onReceivedError(fragment.binding.wvTordeviaWebPage, -2, "", TORDEVIA_URL)
        idle(100)
        fragment.binding.btnTryAgain.performClick()
        // idle(0) runs only tasks due now, so the one-second delayed reload has not happened yet.
        idle(0)
        assertEquals(View.GONE, fragment.message)
        assertEquals(View.VISIBLE, fragment.binding.progressBar.visibility)
        assertEquals(0, shadowOf(fragment.binding.wvTordeviaWebPage).reloadInvocations)
        idle(1000)
        assertEquals(1, shadowOf(fragment.binding.wvTordeviaWebPage).reloadInvocations)
        // Reload came at click+1000, so the timer restarted there: click+10500 is still quiet and
        // click+11000 shows the timeout text.
        idle(9500)
        assertEquals(View.GONE, fragment.message)
        idle(500)
        assertEquals(activity.getString(R.string.something_went_wrong), fragment.binding.tvNoInternet.text)
    }

    @Test
    fun tryAgainWithoutNetworkToastsOnce() {
        val fragment = portal(network = false)
        fragment.binding.btnTryAgain.performClick()
        // The second click falls inside the window that suppresses repeat toasts, so only one
        // appears.
        fragment.binding.btnTryAgain.performClick()
        assertEquals(activity.getString(R.string.no_internet_yet), ShadowToast.getTextOfLatestToast())
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun backGoesBackInTheWebViewWhenItCan() {
        val webView = portal().binding.wvTordeviaWebPage
        // When the WebView can go back, back presses go to it and no exit toast is shown.
        shadowOf(webView).setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun secondBackPressExits() {
        portal()
        activity.onBackPressed()
        assertEquals(activity.getString(R.string.press_back_again), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        // Idling past 10 s after destroy runs any pending delayed work against the torn-down
        // fragment, so a crash there fails this test.
        controller.pause().stop().destroy()
        idle(10000)
    }
}
