// Stand-in for the SDK's shrunk kotlin.reflect.KProperty (a by-lazy delegate's property metadata).
package com.bravavik.android.wi

typealias n = kotlin.reflect.KProperty<*>
