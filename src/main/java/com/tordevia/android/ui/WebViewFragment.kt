/*
 * Shows the news site in a WebView and switches between the page, a progress bar and an error
 * message. setUpWebView loads the home URL and starts a 10-second timeout timer. The chrome
 * client's progress callback picks what is shown and cancels the timer once progress reaches 60
 * with no error. The view client keeps site links in the WebView, turns other links that
 * isSocialMediaLink accepts into a share of the current page, and opens the rest in other apps.
 * The error flag is set by onReceivedError, read on progress and cleared by the retry button.
 */
package com.tordevia.android.ui

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.tordevia.android.TORDEVIA_FACEBOOK
import com.tordevia.android.TORDEVIA_HOST
import com.tordevia.android.TORDEVIA_INSTAGRAM
import com.tordevia.android.TORDEVIA_TWITTER
import com.tordevia.android.TORDEVIA_URL
import com.tordevia.android.TORDEVIA_YOUTUBE
import com.tordevia.android.utils.Expirable
import com.tordevia.android.utils.OnBackPressed
import com.tordevia.android.utils.gone
import com.tordevia.android.utils.isNetworkAvailable
import com.tordevia.android.utils.isSocialMediaLink
import com.tordevia.android.utils.visible
import com.tordevia.androidLA.R
import com.tordevia.androidLA.databinding.FragmentWebViewFragmentBinding

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * WebView text size as a percentage, where 100 is the default.
 */
private const val WEB_VIEW_TEXT_ZOOM = 115
/**
 * The timer runs 10 s in total and ticks every 5 s.
 */
private const val TIMER_TOTAL_COUNT = 10 * 1000L
private const val TIMER_INTERVAL = 5 * 1000L
private const val INTERNET_DISCONNECTED_CODE = -2
private const val INTERNET_DISCONNECTED_DESC = "net::ERR_INTERNET_DISCONNECTED"
private const val CHOOSER_TITLE = "Share"
private const val SHARE_NEWS_SUBJECT = "News"
private const val SHARE_NEWS_INTENT_TYPE = "text/plain"

@SuppressLint("SetJavaScriptEnabled")
class WebViewFragment : Fragment(), OnBackPressed {
    companion object {
        const val TAG = "WebViewFragment"
    }

    private var _binding: FragmentWebViewFragmentBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it at any other time throws a
     * NullPointerException.
     */
    val binding get() = _binding!!
    /**
     * Holds the latest retry coroutine. It stays unset until the first retry click, which is why
     * isInitialized is checked before it is cancelled.
     */
    private lateinit var currentJob: Job
    /**
     * While true, progress at 60 or above shows the message rather than the page.
     */
    private var error = false
    /**
     * The retry toast shows only while value reads null and then sets it, so repeated taps do not
     * stack toasts.
     */
    private val wasToastShown = Expirable<Boolean>(2500)

    private val timeOutTimer = object : CountDownTimer(
        TIMER_TOTAL_COUNT,
        TIMER_INTERVAL
    ) {
        override fun onTick(millisUntilFinished: Long) {
            // Only a tick with less than one interval left, the last stretch before onFinish,
            // shows the toast. Earlier ticks do nothing.
            if (millisUntilFinished < TIMER_INTERVAL) {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.this_is_taking_a_while),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        // Reached only if onProgressChanged never hit 60 % with no error, since only that path
        // cancels the timer while the view is up; onDestroyView cancels it too.
        override fun onFinish() {
            showNoInternetMessage(getString(R.string.something_went_wrong))
        }
    }

    /**
     * Runs on the main thread so the retry coroutine can touch views. It is cancelled in
     * onDestroyView.
     */
    private val lifecycleScope = CoroutineScope(Job() + Dispatchers.Main)

    /**
     * WebView.url is null before any page is loaded, so the home URL is used instead.
     */
    private fun getCurrentUrl(): String = binding.wvTordeviaWebPage.url ?: TORDEVIA_URL

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentWebViewFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.btnTryAgain.setOnClickListener {
            // Clears the flag first so that later progress callbacks can show the page again.
            error = false
            if (isNetworkAvailable) {
                // Cancelling the previous retry keeps only the newest one running.
                if (::currentJob.isInitialized) {
                    currentJob.cancel()
                }
                // Shows the bar and hides the message, waits one second, then reloads and restarts
                // the timeout timer.
                currentJob = lifecycleScope.launch {
                    binding.progressBar.visible()
                    binding.groupNoInternetMessage.gone()
                    delay(1000)
                    binding.wvTordeviaWebPage.reload()
                    timeOutTimer.start()
                }
            } else {
                // Offline retries only show a toast; nothing is reloaded.
                if (wasToastShown.value == null) {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.no_internet_yet),
                        Toast.LENGTH_SHORT
                    ).show()
                    wasToastShown.value = true
                }
            }
        }
        setUpWebView()
    }

    /**
     * The clients are set before loadUrl so that the first load already goes through them.
     */
    private fun setUpWebView() = binding.wvTordeviaWebPage.run {
        settings.domStorageEnabled = true
        settings.javaScriptEnabled = true
        settings.textZoom = WEB_VIEW_TEXT_ZOOM
        webViewClient = this@WebViewFragment.getWebViewClient()
        webChromeClient = this@WebViewFragment.getWebChromeClient()
        loadUrl(TORDEVIA_URL)
        timeOutTimer.start()
    }

    private fun getWebViewClient() = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest
        ): Boolean {
            val url = request.url
            return when {
                url.host == TORDEVIA_HOST -> {
                    false
                }
                url.isSocialMediaLink() && !listOf(
                    TORDEVIA_FACEBOOK,
                    TORDEVIA_INSTAGRAM,
                    TORDEVIA_TWITTER,
                    TORDEVIA_YOUTUBE
                ).contains(url.toString())
                -> {
                    // getCurrentUrl falls back to TORDEVIA_URL when the WebView has no URL yet.
                    val shareIntent = getSocialMediaIntent(getCurrentUrl())
                    startActivity(shareIntent)
                    true
                }
                else -> {
                    val linkIntent = getGenericLinkIntent(url)
                    // A link that no installed app handles is dropped.
                    try {
                        startActivity(linkIntent)
                    } catch (e: ActivityNotFoundException) {
                    }
                    true
                }
            }
        }

        // Every error sets the flag, but only a timeout or disconnect shows the message at once.
        // Other errors show it once progress reaches 60.
        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            error = true
            if (errorCode == ERROR_TIMEOUT ||
                errorCode == INTERNET_DISCONNECTED_CODE ||
                description == INTERNET_DISCONNECTED_DESC
            )
                showNoInternetMessage()
        }

        // Checked at each page start, so an offline navigation shows the message before any error
        // callback.
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            if (!isNetworkAvailable) {
                showNoInternetMessage()
            }
        }
    }

    private fun getWebChromeClient() =
        object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // The WebView is hidden on every update. Only showWebViewGroup makes it visible
                // again.
                binding.wvTordeviaWebPage.gone()
                // Below 60 the bar shows, and the message is hidden only when the network is up,
                // so an offline message stays on screen.
                if (newProgress < 60) {
                    binding.progressBar.visible()
                    if (isNetworkAvailable) {
                        binding.groupNoInternetMessage.gone()
                    }
                } else {
                    // For example, a load that raised a timeout error and then reports 100 keeps
                    // the message and leaves the timeout timer running.
                    if (!isNetworkAvailable || error) {
                        showNoInternetMessage()
                    } else {
                        showWebViewGroup()
                        timeOutTimer.cancel()
                    }
                    binding.progressBar.gone()
                }
            }
        }

    /**
     * Wraps a plain-text ACTION_SEND in a chooser, so the user picks the target app each time.
     */
    private fun getSocialMediaIntent(url: String) =
        Intent(Intent.ACTION_SEND).apply {
            type = SHARE_NEWS_INTENT_TYPE
            putExtra(Intent.EXTRA_TEXT, url)
            putExtra(
                Intent.EXTRA_SUBJECT,
                SHARE_NEWS_SUBJECT
            )
        }.let {
            Intent.createChooser(
                it,
                CHOOSER_TITLE
            )
        }

    private fun getGenericLinkIntent(url: Uri) = Intent(Intent.ACTION_VIEW).apply {
        data = url
    }

    /**
     * The default text is the no-internet message; the timeout's onFinish passes
     * something_went_wrong instead.
     */
    private fun showNoInternetMessage(message: String = getString(R.string.no_internet_message)) {
        binding.groupNoInternetMessage.visible()
        binding.tvNoInternet.text = message
        binding.groupWebView.gone()
        binding.progressBar.gone()
    }

    /**
     * The WebView itself is made visible here because onProgressChanged hides it separately from
     * its group.
     */
    private fun showWebViewGroup() {
        binding.groupNoInternetMessage.gone()
        binding.groupWebView.visible()
        binding.wvTordeviaWebPage.visible()
    }

    /**
     * The job and timer are cancelled before the binding is cleared, so none of their callbacks
     * reads it afterwards.
     */
    override fun onDestroyView() {
        if (::currentJob.isInitialized) {
            currentJob.cancel()
        }
        lifecycleScope.cancel()
        timeOutTimer.cancel()
        // Clear the cache and destroy the WebView before the binding is cleared; binding throws
        // once _binding is null.
        binding.wvTordeviaWebPage.clearCache(true)
        binding.wvTordeviaWebPage.destroy()
        _binding = null
        super.onDestroyView()
    }

    /**
     * MainActivity calls this only after canGoBack returns true, so goBack always has a history
     * entry to go to.
     */
    override fun onBackPressed() {
        binding.wvTordeviaWebPage.goBack()
    }

    override fun canGoBack(): Boolean = binding.wvTordeviaWebPage.canGoBack()
}
