// Stand-in for the OkRx adapter of the OkGo 3 HTTP library (com.lzy.okrx), which is not served: hands on to RxJava 1.
package com.lzy.okrx.adapter;

import com.lzy.okgo.adapter.Call;
import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.model.Response;

import rx.Observable;
import rx.subscriptions.Subscriptions;

/**
 * A cold Observable: each subscription runs a fresh call synchronously on the subscribing thread (the caller picks
 * it with subscribeOn) and emits one Response then completes, or emits the exception to onError. Unsubscribing
 * cancels the call.
 */
public class ObservableResponse<T> implements CallAdapter<T, Observable<Response<T>>> {
    @Override
    public Observable<Response<T>> adapt(Call<T> call) {
        return Observable.unsafeCreate(subscriber -> {
            Call<T> run = call.clone();
            subscriber.add(Subscriptions.create(run::cancel));
            Response<T> response = run.execute();
            if (subscriber.isUnsubscribed()) return;
            if (response.isSuccessful()) {
                subscriber.onNext(response);
                subscriber.onCompleted();
            } else {
                subscriber.onError(response.getException());
            }
        });
    }
}
