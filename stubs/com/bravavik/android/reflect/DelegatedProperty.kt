// Stand-in for the SDK's relocated copy of Kotlin's KProperty (a delegate's metadata): the name of KProperty<*>.
package com.bravavik.android.reflect

import kotlin.reflect.KProperty

typealias DelegatedProperty = KProperty<*>
