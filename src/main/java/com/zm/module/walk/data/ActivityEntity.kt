package com.zm.module.walk.data

/** A campaign of the activity list and banner: its image and link. */
class ActivityEntity(val img: String, val link: String, val campaign_id: String)
