/*
 * Holds a value that reads back as null once expirationTime milliseconds (default 2000) have
 * passed since its last assignment; each assignment restarts that window.
 */
package com.tordevia.android.utils

import java.util.Date

class Expirable<T>(private val expirationTime: Long = 2000L) {

    private var expirationDate: Date = Date()

    var value: T? = null
        get() {
            if (hasExpired()) {
                return null
            }
            return field
        }
        set(newValue) {
            this.expirationDate = Date(Date().time + expirationTime)
            field = newValue
        }

    private fun hasExpired(): Boolean {
        return this.expirationDate < Date()
    }
}
