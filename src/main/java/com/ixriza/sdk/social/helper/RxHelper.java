/*
 * Emits the single value 1 on the IO scheduler and delivers it on the Android main thread.
 */
package com.ixriza.sdk.social.helper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxHelper {

    public static Observable<Integer> justOne(){
        return Observable.just(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
