// Stand-in for the SDK's relocated copy of Kotlin's Lazy (the `by lazy` delegate): the name of kotlin.Lazy.
package com.bravavik.android.runtime

typealias LazyValue<T> = Lazy<T>
