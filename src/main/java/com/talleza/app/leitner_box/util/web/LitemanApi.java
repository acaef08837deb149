/*
 * Declares the app's HTTP endpoints for collections, user accounts, purchases, media, card upload,
 * sync and dictionary listings as Retrofit calls. Paths are relative and resolve against the base
 * URL of the Retrofit that creates the interface, as FileDownloader does through ApiClient. Calls
 * made for a signed-in user take the Authorization header value as a parameter, and form endpoints
 * send their arguments as URL-encoded fields. Typed returns are converted by that Retrofit's
 * converter, while ResponseBody returns leave parsing to the caller.
 */
package com.talleza.app.leitner_box.util.web;

import com.talleza.app.leitner_box.dictionary.DictionaryMeta;
import com.talleza.app.leitner_box.dictionary.sync.CollectionDetail;
import com.talleza.app.leitner_box.dictionary.sync.CollectionList;
import com.talleza.app.leitner_box.dictionary.sync.MediaRef;
import com.talleza.app.leitner_box.dictionary.sync.MediaStats;
import com.talleza.app.leitner_box.dictionary.sync.PurchaseData;
import com.talleza.app.leitner_box.dictionary.sync.SyncData;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface LitemanApi {

    @GET("collection/lists")
    Call<List<CollectionList>> getCollectionLists();

    /**
     * Retrofit URL-encodes q, so the search text may contain spaces or symbols.
     */
    @GET("collection/search")
    Call<List<CollectionDetail>> searchCollections(@Query("q") String query);

    @GET("collection/details")
    Call<CollectionDetail> getCollectionDetails(@Query("uuid") String uuid);

    @GET("collection/download/{uuid}")
    @Streaming
    Call<ResponseBody> downloadCollection(@Path("uuid") String uuid);

    @FormUrlEncoded
    @Headers("User-Agent: liteman-android")
    @POST("collection/addownload")
    Call<ResponseBody> addCollectionDownload(@Field("uuid") String uuid, @Header("Authorization") String auth);

    @FormUrlEncoded
    @Headers("User-Agent: liteman-android")
    @POST("collection/rate")
    Call<ResponseBody> rateCollection(@Field("uuid") String uuid, @Field("rate") String rate, @Header("Authorization") String auth);

    @FormUrlEncoded
    @Headers("User-Agent: liteman-android")
    @POST("collection/userate")
    Call<ResponseBody> rateUser(@Field("uuid") String uuid, @Header("Authorization") String auth);

    /**
     * Sends no Authorization header; the credentials and the did and oldid values go as form
     * fields.
     */
    @FormUrlEncoded
    @Headers("User-Agent: liteman-android")
    @POST("user/login")
    Call<ResponseBody> login(@Field("user") String user, @Field("password") String password, @Field("did") String did, @Field("oldid") String oldid);

    @Headers("User-Agent: liteman-android")
    @POST("user/logout")
    Call<ResponseBody> logout(@Header("Authorization") String auth);

    @FormUrlEncoded
    @Headers("User-Agent: liteman-android")
    @POST("user/register")
    Call<ResponseBody> registerUser(@Field("username") String username, @Field("email") String email, @Field("password") String pass);

    @FormUrlEncoded
    @Headers("User-Agent: liteman-android")
    @POST("user/check")
    Call<ResponseBody> checkUser(@Field("username") String username, @Header("Authorization") String auth);

    @FormUrlEncoded
    @Headers("User-Agent: liteman-android")
    @POST("account/change")
    Call<ResponseBody> changePassword(@Field("curr_pass") String curr, @Field("new_pass") String newpass, @Header("Authorization") String auth);

    @FormUrlEncoded
    @Headers("User-Agent: liteman-android")
    @POST("account/forgotpass")
    Call<ResponseBody> forgotPassword(@Field("email") String email, @Field("vc") String vc);

    /**
     * Uses the same account/change path as changePassword; only the form fields sent differ.
     */
    @FormUrlEncoded
    @Headers("User-Agent: liteman-android")
    @POST("account/change")
    Call<ResponseBody> changeAccount(@Field("email") String email, @Header("Authorization") String auth);

    @FormUrlEncoded
    @Headers("User-Agent: liteman-android")
    @POST("payment/create")
    Call<ResponseBody> createPayment(@Field("product") String uuid, @Field("reference") String reference, @Header("Authorization") String auth);

    @Headers("User-Agent: liteman-android")
    @POST("payment/finish")
    Call<ResponseBody> finishPayment(@Body PurchaseData purchase, @Header("Authorization") String auth);

    @Headers("User-Agent: liteman-android")
    @POST("purchase/hcp")
    Call<ResponseBody> getHcpPurchase(@Header("Authorization") String auth);

    @Headers("User-Agent: liteman-android")
    @POST("purchase/addnew")
    Call<ResponseBody> addPurchase(@Body PurchaseData purchase, @Header("Authorization") String auth);

    @Headers("User-Agent: liteman-android")
    @POST("purchase/get")
    Call<ResponseBody> getPurchases(@Header("Authorization") String auth);

    @GET("litf/samples")
    Call<MediaStats> getSamples(@Query("uuid") String uuid);

    /**
     * Both path values fill the URL segments, and media is added as a query parameter.
     */
    @GET("litf/media/{uuid}/{id}")
    @Streaming
    Call<MediaRef> getMedia(@Path("uuid") String uuid, @Path("id") int id, @Query("media") int media);

    /**
     * Multipart request: each map entry becomes a part named by its key, such as text wrapped by
     * ErrorMessages.toFormBody, plus one file part.
     */
    @Multipart
    @Headers({
            "User-Agent: liteman-android",
            "READ_TIMEOUT:30000"
    })
    @POST("app/card")
    Call<ResponseBody> uploadCard(@PartMap Map<String, RequestBody> fields, @Part MultipartBody.Part file);

    /**
     * The body is the SyncData object serialized by the converter; this call carries a larger
     * READ_TIMEOUT header value than uploadCard.
     */
    @Headers({
            "User-Agent: liteman-android",
            "READ_TIMEOUT:120000"
    })
    @POST("sync/sync")
    Call<ResponseBody> syncData(@Body SyncData data, @Header("Authorization") String auth);

    @Headers("User-Agent: liteman-android")
    @POST("sync/getall")
    Call<ResponseBody> getAllSync(@Header("Authorization") String auth);

    @Headers("User-Agent: liteman-android")
    @POST("sync/version")
    Call<ResponseBody> getSyncVersion(@Header("Authorization") String auth);

    @GET("dictionary/nlist")
    Call<List<DictionaryMeta>> getDictionaryList();

    @GET("dictionary/addownload/{id}")
    Call<ResponseBody> addDictionaryDownload(@Path("id") int id);

    /**
     * The int parameter named id fills the {ver} path segment.
     */
    @GET("app/versions/{ver}")
    Call<ResponseBody> getAppVersion(@Path("ver") int id);

    @FormUrlEncoded
    @POST
    @Streaming
    Call<ResponseBody> submitStreamed(@Url String url, @Field("submit") String submit, @Field("k") String k);

}
