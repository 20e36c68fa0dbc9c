/*
 * Retrofit endpoints, each resolved against the current base URL and parsed by Gson into
 * ResponseDatas models.
 */
package com.pelrorex.tryfits.common.api;

import com.pelrorex.tryfits.common.data.ResponseDatas.AppConfigModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.UpdateInfoResponse;

import io.reactivex.Flowable;
import retrofit2.http.GET;

public interface ApiService {

	@GET("app/config")
	Flowable<AppConfigModel> getAppConfig();

	@GET("app/update")
	Flowable<UpdateInfoResponse> getUpdateInfo();
}
