package com.zm.module.share.data

/** The user's share QR code, as the server sends it. */
class NewShareQrcodeEntity(val url: String? = null)
