package com.tordevia.android

import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.tordevia.android.utils.Expirable
import com.tordevia.android.utils.OnBackPressed
import com.tordevia.androidLA.R

class MainActivity : AppCompatActivity() {

    private var webView: OnBackPressed? = null
    private val wasBackPressed = Expirable<Boolean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    override fun onBackPressed() {
        if (webView == null) {
            setUpWebView()
        }
        // webView stays null until the nav host has a child fragment that implements
        // OnBackPressed, so lookup is retried on every back press.
        if (webView != null && webView!!.canGoBack()) {
            webView?.onBackPressed()
        } else {
            // A second press while the flag has not expired exits; otherwise the first press only
            // shows a hint and arms the flag.
            if (wasBackPressed.value == true) {
                super.onBackPressed()
            } else {
                Toast.makeText(this, this.getText(R.string.press_back_again), Toast.LENGTH_SHORT)
                    .show()
                wasBackPressed.value = true
            }
        }
    }

    private fun setUpWebView() {
        val host =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
        if (host != null) {
            val navHost: Fragment? = host.childFragmentManager?.let {
                // Only the first child fragment is checked; get(0) throws when the list is empty.
                it.fragments?.get(0)
            }
            if (navHost != null && navHost is OnBackPressed) {
                webView = navHost
            }
        }
    }

    override fun onDestroy() {
        // Drop the fragment reference so the activity no longer holds it after destruction.
        webView = null
        super.onDestroy()
    }
}
