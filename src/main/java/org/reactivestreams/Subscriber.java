/*
 * Declares the callbacks a consumer of items of type T receives: a subscription, items, an error,
 * and completion.
 */
package org.reactivestreams;

public interface Subscriber<T> {
    public void onError(Throwable error);

    public void onNext(T item);

    public void onSubscribe(Subscription subscription);

    public void onComplete();
}
