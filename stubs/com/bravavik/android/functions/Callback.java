// Stand-in for the SDK's relocated kotlin.jvm.functions.Function0: hands on to Kotlin's own.
package com.bravavik.android.functions;

public interface Callback<T> extends kotlin.jvm.functions.Function0<T> {
}
