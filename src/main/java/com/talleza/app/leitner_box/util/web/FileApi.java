/*
 * Fetches a file by URL with a streamed body; DownloadDialog uses it through RetrofitClient.
 */
package com.talleza.app.leitner_box.util.web;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface FileApi {

    @GET
    @Streaming
    Call<ResponseBody> getFile(@Url String url);

}
