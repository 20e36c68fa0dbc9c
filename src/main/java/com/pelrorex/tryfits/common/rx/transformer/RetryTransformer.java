package com.pelrorex.tryfits.common.rx.transformer;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;

import org.reactivestreams.Publisher;

/**
 * Retries a failed request a few times before the failure is passed on.
 */
public class RetryTransformer<T> implements FlowableTransformer<T, T> {
	private static final int MAX_RETRIES = 3;

	@Override
	public Publisher<T> apply(Flowable<T> upstream) {
		// retry(3) resubscribes up to three times, so a request runs at most four times before its
		// error passes on.
		return upstream.retry(MAX_RETRIES);
	}
}
