// Stand-in for RxKotlin's subscribeBy under the SDK's shrunk name p: hands on to subscribeBy.
@file:JvmName("SubscribersShortKt")

package io.reactivex.rxkotlin

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

fun <T : Any> Observable<T>.p(onError: (Throwable) -> Unit, onNext: (T) -> Unit): Disposable =
    subscribeBy(onError = onError, onNext = onNext)
