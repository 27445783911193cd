/*
 * Adapts the four Rx Observer callbacks to overridable hooks, of which only doOnNext is required.
 * The callbacks are final, so subclasses cannot bypass the hooks.
 */
package com.ixriza.sdk.component.http.observer;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Maps the Rx callbacks to doOnStart / doOnNext / doOnError / doOnComplete. An error ends the
 * stream with doOnError only; subclasses that want completion on errors call doOnComplete there.
 */
public abstract class BaseObserver<T> implements Observer<T> {

    @Override
    public final void onSubscribe(Disposable d) {
        doOnStart();
    }

    @Override
    public final void onNext(T t) {
        doOnNext(t);
    }

    @Override
    public final void onError(Throwable e) {
        doOnError(e);
    }

    @Override
    public final void onComplete() {
        doOnComplete();
    }

    public void doOnStart() {
    }

    /**
     * Called once for each emitted item, on whatever thread the stream observes on.
     */
    public abstract void doOnNext(T t);

    /**
     * Errors are ignored unless a subclass overrides this.
     */
    public void doOnError(Throwable e) {
    }

    public void doOnComplete() {
    }
}
