/*
 * Holds nine read-only fields under their snake_case names; as a data class it gets value-based
 * equals, hashCode, toString and copy.
 */
package com.zm.module.task.data

data class ShareQrcodeEntity(
	val bg_img: String,
	val channel: String,
	val created_at: String,
	val id: Int,
	val logo_img: String,
	val status: Int,
	val updated_at: String,
	val version: String,
    val domain: String
)
