/*
 * Builds a POST URL from a base address, the endpoint, an optional Version and the params map,
 * then sends a text body over HttpURLConnection with licence and device headers. The JSONObject
 * overload wraps its data and passes the text to the String overload. On status 200 the response
 * body, unzipped when the server marks it gzip, goes to the callback with its content type.
 */
package app.licence

import android.os.Build
import android.util.Log
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStream
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import java.util.Locale
import java.util.zip.GZIPInputStream
import org.json.JSONObject

class RequestBuilder(var endpoint :String, var version :Int) {

	@JvmField var userCode :String? = null

	var params = mutableMapOf<String, String>()

	fun buildUrl() :String {
		val url = with(StringBuilder()) {
			// The base address can be replaced through the csbus.baseUrl system property, and the
			// endpoint is appended to it as given.
			append(System.getProperty("csbus.baseUrl", "https://bus.service.example/"))

			append(endpoint)
			append("?")

			// With version 0 the query starts directly with the params, so endpoint "x" and params
			// {a=1} give the base plus "x?&a=1".
			if (version != 0) append("Version=${version}")

			params.forEach {
				append("&${it.key}=${it.value}")
			}

			toString()
		}

		return url
	}

	/**
	 * Sends {"request":{"Data":data}}, the body every call of the server takes.
	 */
	fun send(data :JSONObject, onResponse :(InputStream, String) -> Unit) :Boolean =
		send(JSONObject().put("request", JSONObject().put("Data", data)).toString(), onResponse)

	fun send(data :String, onResponse :(InputStream, String) -> Unit) :Boolean {
		try {
			val url = URL(buildUrl())
			Log.d("CSBus", "POST: ${url}")

			val conn = url.openConnection() as HttpURLConnection
			conn.requestMethod = "POST"
			conn.readTimeout = 30000 // milliseconds
			conn.connectTimeout = 30000 // milliseconds
			conn.doInput = true
			conn.doOutput = true

			// Copied into a local so the null check and the header read the same value.
			val key = userCode
			if (key != null) {
				conn.setRequestProperty("LicenceKey", key)
			}

			conn.setRequestProperty("Version", "2.2.2")
			conn.setRequestProperty("Platform", "Android")
			conn.setRequestProperty("Model", Build.MODEL)
			conn.setRequestProperty("Language", Locale.getDefault().language)
			conn.setRequestProperty("Accept-Encoding", "gzip")
			conn.setRequestProperty("content-type", "application/json")

			Log.d("CSBus", "REQUEST: ${data}")
			// Both writers are closed before responseCode is read, so the whole body is sent
			// first.
			conn.outputStream.use { outputStream ->
				BufferedWriter(OutputStreamWriter(outputStream, Charset.forName("UTF-8"))).use { writer ->
					writer.write(data)
					writer.flush()
				}
			}

			// Only status 200 calls onResponse and gives true. Other statuses and IOExceptions end
			// without any callback and give false, so the caller can report the failed connection.
			if (conn.responseCode == 200) {
				val stream = if ("gzip" == conn.contentEncoding) GZIPInputStream(conn.inputStream) else conn.inputStream
				val contentType = conn.contentType

				// The stream is not closed here and is left for the callback to read.
				onResponse(stream, contentType)
				return true
			}
		} catch (e :IOException) {
			e.printStackTrace()
		}
		return false

	}

}
