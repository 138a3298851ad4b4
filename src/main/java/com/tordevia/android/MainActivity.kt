/*
 * Hosts the navigation layout and routes the back button. A fragment under the nav host that
 * implements OnBackPressed gets the press first while it can go back. Otherwise the first press
 * shows a toast and sets a flag, and a later press while that flag still reads true lets the
 * activity handle back.
 */
package com.tordevia.android

import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.tordevia.android.utils.Expirable
import com.tordevia.android.utils.OnBackPressed
import com.tordevia.androidLA.R

class MainActivity : AppCompatActivity() {

    /**
     * Once found, it is kept until onDestroy and never looked up again, so it stays the first
     * matching fragment.
     */
    private var backPressHandler: OnBackPressed? = null
    private val wasBackPressed = Expirable<Boolean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    override fun onBackPressed() {
        if (backPressHandler == null) {
            findBackPressHandler()
        }
        // backPressHandler stays null until the nav host has a child fragment that implements
        // OnBackPressed, so lookup is retried on every back press.
        if (backPressHandler != null && backPressHandler!!.canGoBack()) {
            backPressHandler?.onBackPressed()
        } else {
            // How long the flag keeps reading true is decided by Expirable; once it no longer
            // does, the next press shows the toast again.
            if (wasBackPressed.value == true) {
                super.onBackPressed()
            } else {
                Toast.makeText(this, this.getText(R.string.press_back_again), Toast.LENGTH_SHORT)
                    .show()
                wasBackPressed.value = true
            }
        }
    }

    private fun findBackPressHandler() {
        val host =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
        if (host != null) {
            // Takes the nav host's first child fragment; get(0) throws if the host has no child
            // yet.
            val currentFragment: Fragment? = host.childFragmentManager?.let {
                it.fragments?.get(0)
            }
            if (currentFragment != null && currentFragment is OnBackPressed) {
                backPressHandler = currentFragment
            }
        }
    }

    override fun onDestroy() {
        // Releases the fragment reference so it is not held past the activity's destruction.
        backPressHandler = null
        super.onDestroy()
    }
}
