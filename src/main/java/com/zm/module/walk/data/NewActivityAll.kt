package com.zm.module.walk.data

/** The home page's campaigns: the banner's and the list's. */
class NewActivityAll(val banner: List<ActivityEntity>?, val list: List<ActivityEntity>?)
