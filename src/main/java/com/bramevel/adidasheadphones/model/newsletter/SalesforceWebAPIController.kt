package com.bramevel.adidasheadphones.model.newsletter

import com.bramevel.adidasheadphones.BuildConfig
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Talks to the newsletter service (its address is BuildConfig.NEWSLETTER_API_URL): registers and
 * unregisters an e-mail address. Each call blocks, so callers
 * run it off the main thread; any answer other than 2xx is a Result.Error.
 */
class SalesforceWebAPIController(private val baseUrl: String = BuildConfig.NEWSLETTER_API_URL) {

    private val client = OkHttpClient()
    private val gson = Gson()
    private val json = "application/json".toMediaType()

    fun registerUserEmail(email: String): Result<String> =
        post("subscribers", gson.toJson(mapOf("email" to email)))

    fun unregisterUserEmail(email: String): Result<String> =
        post("subscribers/unregister", gson.toJson(UnregisterCommand(email)))

    private fun post(path: String, body: String): Result<String> =
        execute(Request.Builder().url(baseUrl + path).post(body.toRequestBody(json)).build()) { it }

    private fun <T> execute(request: Request, parse: (String) -> T): Result<T> =
        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (response.isSuccessful) Result.Success(parse(body)) else Result.Error(body.ifEmpty { response.message })
        }
}
