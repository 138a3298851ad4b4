/*
 * Holds the news site's base URL and host, its own social-media profile URLs, and host or scheme
 * strings for other services.
 */
package com.tordevia.android

const val TORDEVIA_URL = "https://www.newsportal.example/"
const val TWITTER_HOST = "twitter.com"
const val TORDEVIA_HOST = "www.newsportal.example"
const val FACEBOOK_HOST = "www.facebook.com"
/**
 * The four profile URLs are compared to a tapped link's full string, so the trailing slash must
 * match exactly.
 */
const val TORDEVIA_FACEBOOK = "https://www.facebook.com/newsportal/"
const val TORDEVIA_INSTAGRAM = "https://www.instagram.com/newsportal/"
const val TORDEVIA_TWITTER = "https://twitter.com/newsportal/"
const val TORDEVIA_YOUTUBE = "https://www.youtube.com/c/newsportal"
const val LINKEDIN_HOST = "www.linkedin.com"
const val WHATSAPP_HOST = "whatsapp://send"
const val TELEGRAM_HOST = "telegram.me"
const val EMAIL_HOST = "mailto:?"
