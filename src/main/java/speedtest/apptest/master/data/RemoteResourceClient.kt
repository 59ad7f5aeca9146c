package speedtest.apptest.master.data

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject
import speedtest.apptest.master.model.Bucket
import speedtest.apptest.master.model.StsToken

/**
 * Talks to the speed-test backend: the bucket list, upload tokens, uploads and ranged downloads.
 * Failures of the api calls are thrown, so a test that cannot reach the server ends in onError.
 */
object RemoteResourceClient {
    // The one setting: where the backend answers. Tests point it at their own server.
    var apiBaseUrl = "http://127.0.0.1:8086"

    private const val TOKEN_HEADER = "X-Sts-Token"

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    //获取文件服务器列表: [{"host": ..., "endpoint": ..., "downloadUrl": ...}]
    @Throws(IOException::class)
    fun fetchBuckets(timeoutMillis: Long): List<Bucket> {
        val array = JSONArray(getText("/buckets", timeoutMillis))
        return List(array.length()) {
            val item = array.getJSONObject(it)
            Bucket(item.getString("host"), item.getString("endpoint"), item.getString("downloadUrl"))
        }
    }

    //获取上传用的StsToken: {"token": ...}
    @Throws(IOException::class)
    fun fetchStsToken(timeoutMillis: Long): StsToken? {
        val json = JSONObject(getText("/sts", timeoutMillis))
        return StsToken(json.optString("token", null))
    }

    /**
     * PUTs the bytes as host/endpoint/objectName with the token. Returns the bytes sent, or 0 when
     * the server refused the upload or it failed; it never throws, because the uploads run in
     * parallel streams that have no error handler.
     */
    fun uploadObject(context: Context, host: String, endpoint: String, objectName: String, token: StsToken, bytes: ByteArray): Long {
        val request = Request.Builder()
            .url("$host/$endpoint/$objectName")
            .header(TOKEN_HEADER, token.token ?: "")
            .put(RequestBody.create(MediaType.parse("application/octet-stream"), bytes))
            .build()
        return try {
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) bytes.size.toLong() else 0L
            }
        } catch (e: IOException) {
            0L
        }
    }

    // A download of the bytes start..end (both inclusive) of url.
    fun buildCall(url: String, start: Long, end: Long): Call {
        return client.newCall(Request.Builder().url(url).header("Range", "bytes=$start-$end").build())
    }

    // Runs the call, stores the body in a temporary file that is deleted afterwards, and returns
    // the number of bytes received.
    @Throws(IOException::class)
    fun writeResponseToFile(call: Call): Long {
        val file = File.createTempFile("download", ".tmp")
        try {
            call.execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code()}")
                FileOutputStream(file).use { output ->
                    return response.body()!!.byteStream().copyTo(output, 64 * 1024)
                }
            }
        } finally {
            file.delete()
        }
    }

    private fun getText(path: String, timeoutMillis: Long): String {
        val apiClient = client.newBuilder()
            .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
            .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
            .build()
        apiClient.newCall(Request.Builder().url(apiBaseUrl + path).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code()} for $path")
            return response.body()!!.string()
        }
    }
}
