/*
 * Declares one POST that takes the full target URL and a raw request body and returns the raw
 * response body.
 */
package com.bd.android.shared.cloudcom;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public interface IFileUploadService {
    @POST
    Call<ResponseBody> uploadFile(@Url String url, @Body RequestBody file);
}
