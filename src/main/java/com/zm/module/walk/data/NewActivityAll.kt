package com.zm.module.walk.data

/** The home page's campaigns. */
class NewActivityAll
