package com.pelrorex.tryfits.common.rx.transformer;

import com.pelrorex.tryfits.common.utils.LogUtils;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.reactivestreams.Publisher;

/**
 * Logs a failed request and passes the failure on to the error callback. Results arrive on the
 * main thread, where the callers touch their views and services.
 */
public class ErrorTransformer<T> implements FlowableTransformer<T, T> {
	private static final String TAG = "ErrorTransformer";

	@Override
	public Publisher<T> apply(Flowable<T> upstream) {
		// doOnError only logs, so the error still reaches the subscriber. Because observeOn comes
		// after it, the log runs on the upstream thread while onNext and onError arrive on the
		// main thread.
		return upstream.doOnError(new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {
				LogUtils.debug(TAG, "request failed: " + throwable);
			}
		}).observeOn(AndroidSchedulers.mainThread());
	}
}
