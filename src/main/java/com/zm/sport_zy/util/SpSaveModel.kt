package com.zm.sport_zy.util

/** A value kept in the preferences as JSON until [saveTime]; Gson reads an untyped number back as a Double. */
data class SpSaveModel(val saveTime: Long, val value: Any)
