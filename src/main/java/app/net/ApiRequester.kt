/*
 * Sends one form-encoded POST per call and reports the outcome to a JsonCallback. sendRequest
 * sends the form through the shared OkHttpClient in HttpClientHolder, with ids taken from
 * AppConfig and DeviceIdListener. It parses the reply with Gson against the callback's type.
 * onStart always comes first. OkHttp then calls exactly one of onFailure or onResponse, and each
 * posts exactly one of onSuccess or onFinish, so every request ends in a single final callback.
 */
package app.net

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.melrevan.up7723.tools.painoscore.ymzx.R
import com.up7723.http.utils.ServiceInterface

import http.HttpClientHolder

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response

object ApiRequester {
    private val gson = Gson()

    /**
     * Posts a form to the API's base address (the api_base_url setting): model, action and version
     * from [service], the params, then version_code, agent_code, imei and oaid. A reply
     * {"code": 0, "data": ...} hands data, parsed into the callback's type, to onSuccess; another
     * code, a body that doesn't parse or a failed call ends in onFinish. Both run on the main thread.
     */
    @JvmStatic
    fun sendRequest(context: Context, service: ServiceInterface, params: Map<String, Any?>, callback: JsonCallback<*>) {
        val form = FormBody.Builder()
            .add("model", service.model)
            .add("action", service.action)
            .add("version", service.version)
        for ((key, value) in params) {
            // A null value is sent as an empty field and any other value as its toString, so page
            // 2 goes out as "2". FormBody appends rather than replaces, so a key that repeats one
            // of the four ids below is sent twice.
            form.add(key, value?.toString() ?: "")
        }
        form.add("version_code", AppConfig.versionCode.toString())
            .add("agent_code", AppConfig.agentCode ?: "")
            .add("imei", AppConfig.imei ?: "")
            .add("oaid", DeviceIdListener.oaid ?: "")
        val request = Request.Builder().url(context.getString(R.string.api_base_url)).post(form.build()).build()
        val mainHandler = Handler(Looper.getMainLooper())
        // Runs synchronously on the caller's thread before the call is queued, so it always
        // precedes onSuccess or onFinish.
        callback.onStart()
        // Reads HttpClientHolder.client with no null check, so setClient must have run before the
        // first request.
        HttpClientHolder.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { callback.onFinish() }
            }

            override fun onResponse(call: Call, response: Response) {
                val data: Any? = try {
                    response.use {
                        // Each of these throws here, is caught below and ends in onFinish: a
                        // missing body, a body that isn't a JSON object, or a missing code. Data
                        // that is absent or JSON null parses to null and also ends in onFinish.
                        val reply = JsonParser.parseString(it.body!!.string()).asJsonObject
                        if (reply.get("code").asInt == 0) gson.fromJson(reply.get("data"), callback.type) else null
                    }
                } catch (e: Exception) {
                    null
                }
                mainHandler.post { if (data != null) callback.onSuccess(data) else callback.onFinish() }
            }
        })
    }
}
