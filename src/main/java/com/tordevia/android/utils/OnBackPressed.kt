/*
 * Declares a back-press handler paired with a check of whether going back is possible.
 */
package com.tordevia.android.utils

interface OnBackPressed {

    fun onBackPressed()

    fun canGoBack(): Boolean
}
