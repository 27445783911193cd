/*
 * Single-method factory whose Observable becomes the request source inside IxriZaHttp.execute.
 */
package com.ixriza.sdk.component.http;

import io.reactivex.Observable;

/**
 * Builds the request Observable. IxriZaHttp calls it lazily, on the network scheduler, so the
 * body may read state and do I/O.
 */
public interface IAsyncObservableGenerator<T> {

    Observable<T> generateObservable();
}
