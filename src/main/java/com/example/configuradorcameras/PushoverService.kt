/*
 * Declares two Retrofit calls to the same messages endpoint: a form-encoded post for text only,
 * and a multipart post that adds an attachment. create builds the client for a given base URL with
 * a Gson converter.
 */
package com.example.configuradorcameras

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface PushoverService {
    @FormUrlEncoded
    @POST("1/messages.json")
    suspend fun sendNotificationWithoutImage(
        @Field("token") token: String,
        @Field("user") user: String,
        @Field("message") message: String,
        @Field("title") title: String,
        @Field("priority") priority: String,
    ): Response<ResponseBody>

    /**
     * The unnamed attachment Part must carry its own Content-Disposition, since Retrofit gives it
     * no name.
     */
    @Multipart
    @POST("1/messages.json")
    suspend fun sendNotificationWithImage(
        @Part("token") token: RequestBody,
        @Part("user") user: RequestBody,
        @Part("message") message: RequestBody,
        @Part("title") title: RequestBody,
        @Part("priority") priority: RequestBody,
        @Part attachment: MultipartBody.Part,
    ): Response<ResponseBody>

    companion object {
        // Retrofit rejects a base URL that doesn't end in a slash; the relative path then resolves
        // beneath it.
        fun create(baseUrl: String): PushoverService = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(PushoverService::class.java)
    }
}
