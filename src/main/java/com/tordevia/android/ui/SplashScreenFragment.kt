/*
 * Shows the splash layout for 1.5 seconds and then navigates to the web view screen. The countdown
 * is built along with the view, started in onStart and cancelled in onStop.
 */
package com.tordevia.android.ui

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.tordevia.androidLA.R

class SplashScreenFragment : Fragment(R.layout.fragment_splash_screen) {
    private lateinit var timer: CountDownTimer

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The 2000 ms interval is longer than the 1500 ms total, so onTick is left empty and only
        // onFinish does work.
        timer =
            object : CountDownTimer(1500, 2000) {
                override fun onTick(millisUntilFinished: Long) {}

                override fun onFinish() {
                    // The timer runs only between onStart and onStop, so this never navigates
                    // from a stopped or detached fragment.
                    findNavController().navigate(R.id.action_splashScreenFragment_to_webViewFragment)
                }
            }
        // The layout is passed to the Fragment constructor, so the default onCreateView inflates
        // it.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        timer.start()
    }

    override fun onStop() {
        // After a stop, onStart restarts the full 1.5 s countdown, so returning to the app waits
        // again before navigating.
        timer.cancel()
        super.onStop()
    }
}
