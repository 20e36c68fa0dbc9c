/*
 * Holds one shared Retrofit, rebuilt on each setBaseUrl call, and creates service proxies from
 * whichever one is current.
 */
package com.pelrorex.tryfits.common.api;

import com.pelrorex.tryfits.common.net.response.NetConstants;

import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Hands out the API services for the current base URL.
 */
public class ApiManager {
	private static final ApiManager INSTANCE = new ApiManager();

	/**
	 * Volatile, so a Retrofit swapped in on one thread is seen by create on another.
	 */
	private volatile Retrofit retrofit;

	private ApiManager() {
		setBaseUrl(NetConstants.DEFAULT_BASE_URL);
	}

	public static ApiManager getInstance() {
		return INSTANCE;
	}

	public void setBaseUrl(String baseUrl) {
		// Services created earlier keep the old URL. Retrofit requires a base URL that ends in
		// "/". Calls are subscribed on the io scheduler.
		retrofit = new Retrofit.Builder()
				.baseUrl(baseUrl)
				.addConverterFactory(GsonConverterFactory.create())
				.addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
				.build();
	}

	public <T> T create(Class<T> service) {
		return retrofit.create(service);
	}
}
