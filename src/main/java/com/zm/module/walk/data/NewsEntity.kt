package com.zm.module.walk.data

/** A page of the news list. */
class NewsEntity
