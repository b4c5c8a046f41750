/*
 * Builds the Retrofit proxy for ApiInterface, using lenient Gson for JSON and an OkHttp client
 * whose interceptors log traffic and append a country query parameter. Nothing is cached: each
 * read of getClient builds a new client and proxy, reading BASE_URL at that moment.
 */
package com.ca.carealestate.retrofit

import com.ca.carealestate.BuildConfig
import com.ca.carealestate.managers.DataManager
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    var BASE_URL = "https://listings-backend.example/api/"


    val getClient: ApiInterface get() {
        val gson = GsonBuilder().setLenient().create()

        val interceptor = HttpLoggingInterceptor()
        // Bodies carry passwords and tokens, so they are only logged in debug builds
        interceptor.setLevel(if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)

        // Every request gets the current country as a query parameter
        val httpClient = OkHttpClient.Builder().addInterceptor(interceptor).addInterceptor { chain ->
            val request = chain.request()
            // The logging interceptor was added first, so the request lines it logs do not yet
            // show this parameter. The country code is read as each request is sent, not when the
            // client is built.
            val url = request.url().newBuilder()
                .addQueryParameter("country", DataManager.getCountryCode())
                .build()

            val requestBuilder = request.newBuilder().url(url)
            chain.proceed(requestBuilder.build())
        }.build()

        // Retrofit rejects a base URL that does not end in a slash, so any new BASE_URL value must
        // keep the trailing one.
        val retrofit = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        return retrofit.create(ApiInterface::class.java)
    }
}
