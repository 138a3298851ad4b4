/*
 * Kotlin extension helpers that change a view's visibility only when it differs, sort a Uri into
 * social-media or email links, and report whether an attached fragment sees any internet-capable
 * network.
 */
package com.tordevia.android.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.view.View
import androidx.fragment.app.Fragment
import com.tordevia.android.EMAIL_HOST
import com.tordevia.android.FACEBOOK_HOST
import com.tordevia.android.LINKEDIN_HOST
import com.tordevia.android.TELEGRAM_HOST
import com.tordevia.android.TWITTER_HOST
import com.tordevia.android.WHATSAPP_HOST

fun View.visible() {
    if (this.visibility != View.VISIBLE) {
        this.visibility = View.VISIBLE
    }
}

fun View.gone() {
    if (this.visibility != View.GONE) {
        this.visibility = View.GONE
    }
}

/**
 * Twitter, Facebook, LinkedIn and Telegram match by exact host, while WhatsApp and email match by
 * prefix of the whole Uri string, scheme included.
 */
fun Uri.isSocialMediaLink(): Boolean {
    return listOf(
        TWITTER_HOST, FACEBOOK_HOST, LINKEDIN_HOST, TELEGRAM_HOST
    ).contains(host)
            || toString().startsWith(WHATSAPP_HOST)
            || toString().startsWith(EMAIL_HOST)
}


/**
 * requireContext throws if the fragment is not attached, so this is read only while attached.
 */
val Fragment.isNetworkAvailable: Boolean get() {
    val connectivityManager =
        requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    connectivityManager.allNetworks.forEach {
        val networkCapabilities = connectivityManager.getNetworkCapabilities(it)
        // Networks with null capabilities are skipped; the first with the internet capability
        // returns true, whether or not it is validated or active.
        if (networkCapabilities != null &&
            networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        )
            return true
    }

    return false
}
