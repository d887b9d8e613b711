/*
 * Creates Retrofit clients for any base URL. All of them share one lenient Gson converter and one
 * OkHttpClient with header logging, both created once when the object is first used.
 */
package com.zalnenor.android.authentication.aws

import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Factory class to create Retrofit client
 */

object RetrofitFactory {

    /**
     * Lenient parsing accepts slightly malformed JSON instead of failing the response.
     */
    private val gson = GsonBuilder()
            .setLenient()
            .create()

    //Logging interceptor
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        // HEADERS logs request and response lines and headers but not bodies.
        level = HttpLoggingInterceptor.Level.HEADERS
    }

    private val client = OkHttpClient()
            .newBuilder()
            .addInterceptor(loggingInterceptor)
            .build()

    /**
     * Each call builds a fresh Retrofit for its base URL.
     */
    fun retrofit(baseUrl : String ): Retrofit = Retrofit.Builder()
            .client(client)
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson)).build()
}
