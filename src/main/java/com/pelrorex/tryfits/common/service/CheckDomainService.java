/*
 * Picks a working server base URL in the background and then, if asked, refreshes app config and
 * update info before the service stops itself. handleIntent walks the given seed domains in order
 * and fetches a server list from each until one yields a list. It then pings those servers through
 * OnlineDomainChecker and keeps the first one to answer. domainIndex is the cursor shared by the
 * defer step, the two retry predicates and fetchDomainList. The chosen URL is stored in
 * preferences and handed to ApiManager, and the service stops through stopIfDone once the domain
 * chain and both follow-up requests are over.
 */
package com.pelrorex.tryfits.common.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelrorex.tryfits.common.api.ApiManager;
import com.pelrorex.tryfits.common.api.ApiService;
import com.pelrorex.tryfits.common.data.ResponseDatas.AppConfigModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.DomainBean;
import com.pelrorex.tryfits.common.data.ResponseDatas.DomainResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.UpdateInfoResponse;
import com.pelrorex.tryfits.common.data.eventData.LeaveEventDatas;
import com.pelrorex.tryfits.common.data.eventData.SelectDomainData;
import com.pelrorex.tryfits.common.event.EventBusHelper;
import com.pelrorex.tryfits.common.net.response.NetConstants;
import com.pelrorex.tryfits.common.rx.transformer.ErrorTransformer;
import com.pelrorex.tryfits.common.rx.transformer.RetryTransformer;
import com.pelrorex.tryfits.common.utils.LogUtils;
import com.pelrorex.tryfits.common.utils.PrefsHelper;
import com.pelrorex.tryfits.common.utils.UpdateInfoUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiPredicate;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Nonnull;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.reactivestreams.Publisher;

public class CheckDomainService extends Service {
	/**
	 * 查询域名 action
	 */
	private static final String ACTION_QUERY_DOMAIN="QUERY_DOMAIN_ACTION";

	/**
	 * 查询接口
	 */
	private static final String ACTION_QUERY_API="QUERY_API_ACTION";

	/**
	 * Log tag; OnlineDomainChecker also reads it for its own messages.
	 */
	String tag=getClass().getSimpleName();

	/**
	 * Chain built in handleIntent; it is disposed when a new start arrives, in stopSelfNow and in
	 * onDestroy.
	 */
	private Disposable domainDisposable;
	/**
	 * Id of the most recent onStartCommand, passed to stopSelf(int), which stops the service only
	 * when no later start has arrived.
	 */
	private int startId;

	/**
	 * Non-null from the start of the update-info request until stopIfDone clears it, which also
	 * keeps requestUpdateInfo from starting a second request.
	 */
	private Disposable updateDisposable;
	/**
	 * Same role as updateDisposable, for the app-config request.
	 */
	private Disposable configDisposable;

	/**
	 * Volatile because defer and fetchDomainList read or change it on an io thread, while the
	 * retry predicates change it on the main thread after observeOn.
	 */
	private volatile int domainIndex=0;

	/**
	 * Set from each start intent; it decides whether the terminal callbacks fetch config and
	 * update info or stop the service at once.
	 */
	private boolean needCheckUpdateAndInitConfig=false;

	/**
	 * The seed domains are tried in list order; the flag asks for app config and update info to be
	 * fetched after the domain step.
	 */
	public static void start(Context context, ArrayList<String> domainList, boolean needCheckUpdateAndInitConfig){
		Intent intent=new Intent(context,CheckDomainService.class);
		intent.putStringArrayListExtra("domainList",domainList);
		intent.putExtra("needCheckUpdateAndInitConfig",needCheckUpdateAndInitConfig);
		intent.setAction(ACTION_QUERY_DOMAIN);
		context.startService(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Subscribes onQuitApp to LeaveEventDatas; onDestroy unregisters it.
		EventBus.getDefault().register(this);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Kept for stopSelf. super returns START_STICKY, so a restarted service can get a null
		// intent, which does no work here.
		this.startId=startId;
		if (intent != null){
			handleIntent(intent);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.debug(tag,"checkDomainService onDestroy!");
		// Ends the domain chain so its callbacks do not run after the service is gone.
		if (domainDisposable!=null){
			if (!domainDisposable.isDisposed()){
				domainDisposable.dispose();
			}
			domainDisposable=null;
		}
		EventBus.getDefault().unregister(this);
	}

	private void handleIntent(@Nonnull Intent intent){
		final ArrayList<String> domainList=intent.getStringArrayListExtra("domainList");
		// With nothing to try, the service stops straight away and SelectDomainData is not posted.
		if (domainList == null || domainList.isEmpty()) {
			stopSelf(startId);
			return;
		}
		needCheckUpdateAndInitConfig=intent.getBooleanExtra("needCheckUpdateAndInitConfig",false);
		// A check still running from an earlier start would share domainIndex with this one.
		if (domainDisposable!=null&&!domainDisposable.isDisposed()){
			domainDisposable.dispose();
		}
		// Each new chain starts from the first seed domain.
		domainIndex=0;
		// defer reads domainIndex again on every subscription, so each retry below resubscribes
		// here and picks up the next seed domain; past the end of the list it emits an empty
		// string instead.
		domainDisposable=Flowable.defer(new Callable<Publisher<String>>() {
			@Override
			public Publisher<String> call() throws Exception {
				int size=domainList.size();
				String name=Thread.currentThread().getName();
				LogUtils.debug(tag,"defer domain on thread："+name+", index = "+domainIndex);
				if (domainIndex<size){
					return Flowable.just(domainList.get(domainIndex));
				}
				return Flowable.just("");//请求全部完成
			}
		}).subscribeOn(Schedulers.io())
				.map(new Function<String, String>() {
					@Override
					public String apply(String s) throws Exception {
						// Runs on an io thread, as do defer and fetchDomainList, because of
						// subscribeOn(io).
						return normalizeUrl(s);
					}
				})
				.concatMap(new Function<String, Publisher<List<DomainBean> >>() {
					@Override
					public Publisher<List<DomainBean>> apply(String s) throws Exception {
						// Blocks on a synchronous HTTP call. An empty result makes take(1) and the
						// chain complete with no list, and an HTTP failure becomes an error for
						// the retry below.
						return fetchDomainList(s);
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.take(1)
			    .retry(new BiPredicate<Integer,Throwable>() {
					// The count starts at 1, and each retry moves domainIndex on. With three seed
					// domains: index 0 fails (count 1 < 3, index 1), index 1 fails (count 2, index
					// 2), index 2 fails (count 3, no retry) and the error passes on, so each seed
					// domain is tried once.
					@Override
					public boolean test(Integer integer, Throwable throwable) throws Exception {
						String name= Thread.currentThread().getName();
						LogUtils.debug(tag,"retry domains on thread："+name+"，integer = " + integer+", index = " + domainIndex);
						if (integer < domainList.size()){
							domainIndex+=1;
							return true;
						}else {
							return false;
						}
					}
				})
				.concatMap(new Function<List<DomainBean> , Publisher<String>>() {
					@Override
					public Publisher<String> apply(List<DomainBean> domainBeans) throws Exception {
						// Pings every server in the list and emits the first one to answer, or
						// completes empty when none does.
						return checkOnlineDomains(domainBeans);
					}
				})
				.retry(new BiPredicate<Integer, Throwable>() {
					// An error from the ping step resubscribes the whole chain above, so a server
					// list is fetched again from the next seed domain; this predicate keeps its
					// own count, also capped at the seed list size.
					@Override
					public boolean test(Integer integer, Throwable e) throws Exception {
						String name= Thread.currentThread().getName();
						LogUtils.debug(tag,"retry check online domain on thread："+name+", index = " + domainIndex);
						if (integer < domainList.size()){
							domainIndex+=1;
							return true;
						}else {
							return false;
						}
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.take(1)
				.subscribe(new Consumer<String>() {
					// take(1) lets one domain through and then completes, so onComplete also runs
					// after this; its repeat calls to requestAppConfig and requestUpdateInfo
					// return at their non-null guards.
					@Override
					public void accept(String s) throws Exception {
						String name= Thread.currentThread().getName();
						LogUtils.debug(tag,"save domain  online domain on thread："+name);
						if (!TextUtils.isEmpty(s)){
							LogUtils.debug(tag,"save domain success "+s);
							PrefsHelper.getInstance(CheckDomainService.this).putString(NetConstants.KEY_DOMAIN, s);
						}
						ApiManager.getInstance().setBaseUrl(s);
						// Success and error both post SelectDomainData; completing with no domain
						// does not.
						EventBusHelper.post(new SelectDomainData());
						if (needCheckUpdateAndInitConfig){
							requestAppConfig();
							requestUpdateInfo();
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						// ApiManager keeps its current base URL on failure.
						EventBusHelper.post(new SelectDomainData());
						LogUtils.debug(tag,"checkDomain service error "+throwable);
						if (needCheckUpdateAndInitConfig){
							requestAppConfig();
							requestUpdateInfo();
						}else {
							stopSelfNow();
						}
					}
				}, new Action() {
					@Override
					public void run() throws Exception {
						// Also reached after onNext, or when no list or no answering server was
						// found. With the flag unset, no follow-up requests are made, so the
						// service stops here.
						LogUtils.debug(tag,"checkDomain service on onComplete ");
						if (needCheckUpdateAndInitConfig){
							requestAppConfig();
							requestUpdateInfo();
						}else {
							stopSelfNow();
						}
					}
				});
	}

	private void requestUpdateInfo() {
		// A request that is running, or that stopIfDone has not yet cleared, makes this call do
		// nothing.
		if (updateDisposable != null){
			return;
		}
		updateDisposable=ApiManager.getInstance().create(ApiService.class).getUpdateInfo()
				.compose(new RetryTransformer())
				.compose(new ErrorTransformer())
				.subscribe(new Consumer<UpdateInfoResponse>() {
					@Override
					public void accept(UpdateInfoResponse response) throws Exception {
						LogUtils.debug(tag, "UpdateInfoResponse = " + response);
						saveUpdateInfo(response);
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						// Disposing marks the request as over, which stopIfDone checks with
						// isDisposed.
						if (updateDisposable != null && !updateDisposable.isDisposed()) {
							updateDisposable.dispose();
						}
						stopIfDone();
					}
				}, new Action() {
					@Override
					public void run() throws Exception {
						if (updateDisposable != null && !updateDisposable.isDisposed()) {
							updateDisposable.dispose();
						}
						stopIfDone();
					}
				});
	}

	/**
	 * Stores the fresh update info but carries over lastShowTime from the stored copy, so
	 * refreshing does not lose it.
	 */
	private void saveUpdateInfo(UpdateInfoResponse response) {
		if (response == null) {
			return;
		}
		UpdateInfoResponse oldModel = UpdateInfoUtils.getUpdateInfo(this);
		if (oldModel == null) {
			// With no stored copy, the response is saved as received.
			UpdateInfoUtils.saveUpdateInfo(this, response);
		} else {
			// 保存infoModel
			response.setLastShowTime(oldModel.getLastShowTime());
			UpdateInfoUtils.saveUpdateInfo(this, response);
		}
	}

	private void requestAppConfig() {
		// Guarded like requestUpdateInfo; its terminal callbacks likewise end in stopIfDone.
		if (configDisposable != null){
			return;
		}
		configDisposable=ApiManager.getInstance().create(ApiService.class).getAppConfig()
				.compose(new RetryTransformer())
				.compose(new ErrorTransformer())
				.subscribe(new Consumer<AppConfigModel>() {
					@Override
					public void accept(AppConfigModel model) throws Exception {
						LogUtils.debug(tag, "AppConfigModel = " + model);
						SharedPreferences sp = PrefsHelper.getInstance(CheckDomainService.this).getSharedPreferences();
						// A null preferences object or model writes nothing. Below, each field is
						// written only when it is non-null, so a missing field keeps its earlier
						// stored value.
						if (sp == null || model == null) {
							return;
						}
						SharedPreferences.Editor editor=sp.edit();
						if (model.getMaleAvatar() != null) {
							editor.putString("APPCONFIG_MALEAVATAR_KEY", model.getMaleAvatar());
						}
						if (model.getFemaleAvatar() != null) {
							editor.putString("APPCONFIG_FEMALEAVATAR_KEY", model.getFemaleAvatar());
						}
						if (model.getAppRegAgreement() != null) {
							editor.putString("APPCONFIG_APPREGAGREEMENT_KEY", model.getAppRegAgreement());
						}
						if (model.getTvRegAgreement() != null) {
							editor.putString("APPCONFIG_TVREGAGREEMENT_KEY", model.getTvRegAgreement());
						}
						if (model.getFeedbackUrl() != null) {
							editor.putString("APPCONFIG_FEEDBACKURL_KEY", model.getFeedbackUrl());
						}
						if (model.getTeamIntroduceUrl() != null) {
							editor.putString("TEAM_INTRODUCE_URL", model.getTeamIntroduceUrl());
						}
						if (model.getAppVipProtocolUrl() != null) {
							editor.putString("APPCONFIG_APPVIPPROTOCOLURL_KEY", model.getAppVipProtocolUrl());
						}
						if (model.getAppCustomerServiceUrl() != null) {
							editor.putString("APPCONFIG_APPCUSTOMERSERVICEURL_KEY", model.getAppCustomerServiceUrl());
						}
						if (model.getAppHotline() != null) {
							editor.putString("APPCONFIG_APPHOTLINE_KEY", model.getAppHotline());
						}
						if (model.getTBAgreementUrl() != null) {
							editor.putString("APPCONFIG_TBAgreementUrl_KEY", model.getTBAgreementUrl());
						}
						if (model.getVirtualGiftAgreement() != null) {
							editor.putString("APPCONFIG_virtualGiftAgreement_KEY", model.getVirtualGiftAgreement());
						}
						// apply updates the in-memory preferences now and writes to disk in the
						// background.
						editor.apply();
					}
				}, new Consumer<Throwable>() {

					@Override
					public void accept(Throwable throwable) throws Exception {
						if (configDisposable != null && !configDisposable.isDisposed()) {
							configDisposable.dispose();
						}
						stopIfDone();
					}
				}, new Action() {
					@Override
					public void run() throws Exception {
						if (configDisposable != null && !configDisposable.isDisposed()) {
							configDisposable.dispose();
						}
						stopIfDone();
					}
				});
	}

	private void stopSelfNow(){
		// Disposes the domain chain before stopping, so no late callback acts on a stopped
		// service.
		if (domainDisposable!=null&&!domainDisposable.isDisposed()){
			domainDisposable.dispose();
		}
		stopSelf(startId);
	}

	/**
	 * The service stops only when both requests are over, whichever ends last. If config ends
	 * first, update is still live, so it returns early; when update then ends, both fields are
	 * nulled and the service stops.
	 */
	private void stopIfDone(){
		if (updateDisposable != null && !updateDisposable.isDisposed()) {
			return;
		}
		updateDisposable = null;
		if (configDisposable != null && !configDisposable.isDisposed()) {
			return;
		}
		configDisposable = null;
		LogUtils.debug(tag,"stopService");
		stopSelfNow();
	}

	/**
	 * 检测在线服务器
	 */
	private Flowable<String> checkOnlineDomains(List<DomainBean> domainBeans) {
		return Flowable.create(new OnlineDomainChecker(this,domainBeans), BackpressureStrategy.ERROR);
	}

	/**
	 * 获取在线列表
	 */
	private Publisher<List<DomainBean>> fetchDomainList(String realDomain) throws IOException {
		Request.Builder builder=new Request.Builder();
		builder.method("GET",null).url(realDomain+"/app_domain.json");
		OkHttpClient.Builder clientBuilder=new OkHttpClient.Builder();
		LogUtils.debug(tag,"start get Domains list "+realDomain);
		String name= Thread.currentThread().getName();
		LogUtils.debug(tag,"concatMap get on-line domains on thread："+name);
		Response response=clientBuilder.build().newCall(builder.build()).execute();
		if (response.isSuccessful()){
			if (response.body()!=null){
				String source=new String(response.body().bytes());
				Gson gson=new GsonBuilder()
						.excludeFieldsWithoutExposeAnnotation()
						.enableComplexMapKeySerialization()
						.create();
				DomainResponse domainResponse=gson.fromJson(source,DomainResponse.class);
				List<DomainBean> results=domainResponse.parseResult(gson);
				LogUtils.debug(tag,"get Domains list Successful "+realDomain);
				if (results!=null) {
					return Flowable.just(results);
				}
			}
			// A success with no body or no list moves domainIndex on and returns an empty
			// Flowable, which completes the chain rather than triggering a retry.
			domainIndex++;
			return Flowable.empty();
		}
		LogUtils.debug(tag,"get Domains list  error "+realDomain);
		response.close();
		// A non-success status becomes an error, which the first retry in handleIntent answers by
		// moving to the next seed domain.
		return Flowable.error(new Throwable(""));//域名请求异常
	}

	/**
	 * 规范化url
	 */
	private String normalizeUrl(String domain) {
		LogUtils.debug(tag,"请求的参事 "+domain+"，index = " + domainIndex);
		String name= Thread.currentThread().getName();
		LogUtils.debug(tag,"map check domain on thread："+name);
		if (!TextUtils.isEmpty(domain)){
			if (!domain.startsWith("http://") && !domain.startsWith("https://")) {
				domain = "https://" + domain;
			}
			return domain;
		}
		return "";
	}

	String buildDomainUrl(DomainBean domain) {
		String url=domain.getDomain();
		Integer port=domain.getPort();

		if (!TextUtils.isEmpty(url)){
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "https://" + url;
			}
			if (url.endsWith("/")){
				url=url.substring(0, url.lastIndexOf("/"));
			}
			if (port != null){
				url=url+":"+port;
			}
			return url;
		}
		return "";
	}

	@Subscribe
	public void onQuitApp(LeaveEventDatas event){
		stopSelf();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
}
