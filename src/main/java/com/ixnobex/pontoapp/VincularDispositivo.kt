/*
 * Posts a device_id to registrar_dispositivo.php through the ApiClient's shared client. Success
 * depends only on a 2xx status, because the body is never read, so a JSON error returned with
 * status 200 still gives Result.success(Unit).
 */
package com.ixnobex.pontoapp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.Request

suspend fun ApiClient.vincularDispositivoBody(deviceId: String): Result<Unit> = withContext(Dispatchers.IO) {
    try {
        val body = FormBody.Builder().add("device_id", deviceId).build()
        val request = Request.Builder()
            .url("${BASE_URL}registrar_dispositivo.php")
            .post(body).build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) return@withContext Result.failure(Exception("Erro ao vincular dispositivo"))
            Result.success(Unit)
        }
    } catch (e: Exception) { Result.failure(e) }
}
