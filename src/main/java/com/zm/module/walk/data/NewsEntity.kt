package com.zm.module.walk.data

/** The answer of /news/getNewsList: one page of news items. */
class NewsEntity(val list: List<NewsListEntity>? = null)
