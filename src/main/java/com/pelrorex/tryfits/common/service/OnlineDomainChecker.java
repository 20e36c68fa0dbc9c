/*
 * Races a GET ping against every server in a list and emits the base URL of the first one to
 * answer with a success status. The calls run on OkHttp's own threads. completedPings counts pings
 * that ended without emitting, and when it reaches the list size the emitter completes with no
 * item. CheckDomainService supplies the list, the URL building and the log tag.
 */
package com.pelrorex.tryfits.common.service;

import com.pelrorex.tryfits.common.api.ssl.SslHelper;
import com.pelrorex.tryfits.common.api.ssl.SslParams;
import com.pelrorex.tryfits.common.data.ResponseDatas.DomainBean;
import com.pelrorex.tryfits.common.utils.LogUtils;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class OnlineDomainChecker implements FlowableOnSubscribe<String> {
	final List<DomainBean> domains;
	/**
	 * Reset in subscribe, so each subscription counts from zero.
	 */
	final AtomicInteger completedPings=new AtomicInteger();
	final CheckDomainService service;

	OnlineDomainChecker(CheckDomainService service,List<DomainBean> domains){
		this.service=service;
		this.domains=domains;
		completedPings.set(0);
	}

	@Override
	public void subscribe(final FlowableEmitter<String> emitter) throws Exception {
		final int size=domains.size();
		completedPings.set(0);
		// Only the first successful ping may emit, even when two succeed at once.
		final AtomicBoolean emitted=new AtomicBoolean();
		String name= Thread.currentThread().getName();
		LogUtils.debug(service.tag,"concatMap check online domain on thread："+name);
		// Each per-server client uses the socket factory and trust manager from SslHelper.
		SslParams sslConfig=SslHelper.getSslParams(service.getApplicationContext());
		// Logs each request before it is sent.
		Interceptor loggingInterceptor=new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {
				Request request=chain.request();
				LogUtils.debug(OnlineDomainChecker.class.getSimpleName(),request.toString());
				return chain.proceed(request);
			}
		};
		for (DomainBean dm:domains){
			LogUtils.debug(service.tag,"query domain list Fastest "+dm);
			Request.Builder builder=new Request.Builder();
			String domain=service.buildDomainUrl(dm);
			// Math.random gives each ping a different query string.
			builder.method("GET",null).url(domain+"/ping?range="+Math.random());
			OkHttpClient.Builder clientBuilder=new OkHttpClient.Builder();
			clientBuilder.sslSocketFactory(sslConfig.getSslSocketFactory(), sslConfig.getTrustManager());
			clientBuilder.addInterceptor(loggingInterceptor);
			clientBuilder.build().newCall(builder.build())
					.enqueue(new Callback() {
						@Override
						public void onFailure(Call call, IOException e) {
							// A failed call counts as finished, and the last one to finish
							// completes the stream with no item.
							int done=completedPings.incrementAndGet();
							LogUtils.debug(service.tag,"request error "+e+" completedPings = "+done+", size = "+size);
							if (done>=size){//全部查询结束
								emitter.onComplete();
							}
						}

						@Override
						public void onResponse(Call call, Response response) {
							// The body is never read.
							response.close();
							// Once the emitter has finished, later successful responses are not
							// emitted. The emitting ping is not counted, so no other callback can
							// complete the stream while it emits.
							if (response.isSuccessful()&&!emitter.isCancelled()&&emitted.compareAndSet(false,true)){
								HttpUrl url=response.request().url();
								String fastestDomain=url.scheme()+"://"+url.host()+":"+url.port();
								emitter.onNext(fastestDomain);// 最先响应的域名
								emitter.onComplete();
								LogUtils.debug(OnlineDomainChecker.class.getSimpleName(),"response:"+response+"");
								LogUtils.debug(service.tag,"request Successful completedPings = "+completedPings+", size = "+size+",domain = "+fastestDomain);
								return;
							}
							// Non-success replies, and successes after the first, count as
							// finished pings; the emitter ignores onComplete once it has already
							// completed.
							int done=completedPings.incrementAndGet();
							LogUtils.debug(service.tag,"request error  response "+response+" completedPings = "+done+", size = "+size);
							if (done>=size){//全部查询结束
								emitter.onComplete();
							}
						}
					});
		}
	}
}
