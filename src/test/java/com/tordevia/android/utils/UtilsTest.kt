/*
 * Unit-tests the utils package under Robolectric, which supplies a working android.net.Uri. One
 * test checks that Expirable reads null until it is written and again once its time window lapses.
 * The other checks which URLs isSocialMediaLink accepts.
 */
package com.tordevia.android.utils

import android.net.Uri

import com.tordevia.android.TORDEVIA_INSTAGRAM
import com.tordevia.android.TORDEVIA_URL

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    @Test
    fun expirableReadsNullUntilWrittenAndAgainOnceItsWindowPasses() {
        val flag = Expirable<Boolean>(1000)
        assertNull(flag.value)
        flag.value = true
        // Rewriting at 600 ms restarts the 1000 ms window: the read at 1200 ms is 600 past the
        // rewrite, and the one at 1800 ms is 1200 past.
        Thread.sleep(600)
        flag.value = true
        Thread.sleep(600)
        assertEquals(true, flag.value)
        Thread.sleep(600)
        assertNull(flag.value)
    }

    @Test
    fun socialMediaLinksAreKnownHostsAndShareSchemes() {
        for (url in listOf(
            "https://twitter.com/a", "https://www.facebook.com/a", "https://www.linkedin.com/a",
            "https://telegram.me/a", "whatsapp://send?text=a", "mailto:?subject=a"
        )) {
            assertEquals(url, true, Uri.parse(url).isSocialMediaLink())
        }
        // The portal's own URLs, facebook.com without www and a mailto with a recipient must all
        // be rejected.
        for (url in listOf(TORDEVIA_URL, TORDEVIA_INSTAGRAM, "https://facebook.com/a", "mailto:a@b.example")) {
            assertEquals(url, false, Uri.parse(url).isSocialMediaLink())
        }
    }
}
