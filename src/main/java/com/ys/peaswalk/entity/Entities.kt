package com.ys.peaswalk.entity

/** A bottom tab the server lists: its title and its page's route. */
data class NavTabEntity(val name: String, val path: String)

/** The server's review state: 1 while the app is in review. */
data class ReviewStateEntity(val state: Int)

/** A home-screen shortcut the server lists. */
data class ShortCutEntity(val id: Int = 0, val name: String? = null, val url: String? = null)
