// Stand-in for the SDK's relocated copy of Kotlin's StringsKt: hands on to the Kotlin standard library.
package com.bravavik.android.gl

object u {
    /** endsWith(suffix, ignoreCase). */
    @JvmStatic
    fun I1(text: String?, suffix: String, ignoreCase: Boolean): Boolean = text?.endsWith(suffix, ignoreCase) == true

    /** isBlank(). */
    @JvmStatic
    fun U1(text: String): Boolean = text.isBlank()
}
