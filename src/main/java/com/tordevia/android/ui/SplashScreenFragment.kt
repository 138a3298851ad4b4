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
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The interval is longer than the 1500 ms total, so onTick does nothing useful and
        // onFinish navigates after about 1.5 s.
        val timer =
            object : CountDownTimer(1500, 2000) {
                override fun onTick(millisUntilFinished: Long) {}

                override fun onFinish() {
                    // This runs even if the fragment has left the screen in the meantime, and
                    // findNavController throws when the fragment is detached.
                    findNavController().navigate(R.id.action_splashScreenFragment_to_webViewFragment)
                }
            }
        timer.start()
        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
