/*
 * Wraps one inflated fragment layout and looks up its six child views once, when the binding is
 * constructed. Callers then reach the web view, the progress bar, the two visibility groups, the
 * message text and the retry button as typed properties. The constructor is private, so the
 * companion's inflate is the only way to get an instance.
 */
package com.tordevia.androidLA.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.view.ViewCompat.requireViewById

import com.tordevia.androidLA.R

/**
 * View binding of layout/fragment_web_view_fragment, written by hand since no Gradle generates it.
 */
class FragmentWebViewFragmentBinding private constructor(val root: View) {
    /**
     * requireViewById throws when an id is absent from the inflated tree. A layout missing any of
     * these ids therefore fails during inflate instead of yielding a null later.
     */
    val wvTordeviaWebPage = requireViewById<WebView>(root, R.id.wv_tordevia_web_page)
    val progressBar = requireViewById<ProgressBar>(root, R.id.progress_bar)
    val groupWebView = requireViewById<FrameLayout>(root, R.id.group_web_view)
    val groupNoInternetMessage = requireViewById<LinearLayout>(root, R.id.group_no_internet_message)
    val tvNoInternet = requireViewById<TextView>(root, R.id.tv_no_internet)
    val btnTryAgain = requireViewById<Button>(root, R.id.btn_try_again)

    companion object {
        // Pass attachToParent as false with a fragment container. When it is true,
        // LayoutInflater.inflate returns the container itself, and the container then becomes root
        // for every lookup.
        fun inflate(
            inflater: LayoutInflater,
            container: ViewGroup?,
            attachToParent: Boolean
        ) = FragmentWebViewFragmentBinding(
            inflater.inflate(R.layout.fragment_web_view_fragment, container, attachToParent)
        )
    }
}
