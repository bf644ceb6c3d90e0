/*
 * Posts gestor credentials, a device token and device info to vincular_gestor_facial.php through
 * the ApiClient's shared OkHttpClient, then turns the reply into a Result<VinculoGestor>. It
 * switches to Dispatchers.IO itself because execute() blocks. Only a JSON body whose sucesso is
 * true counts as success. Any other body, an exception during the call, or a JSON error becomes
 * Result.failure with a message.
 */
package com.ixnobex.pontoapp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.Request
import org.json.JSONObject

suspend fun ApiClient.vincularCelularGestorBody(
    usuarioOuEmail: String, senha: String, token: String, info: String,
): Result<VinculoGestor> = withContext(Dispatchers.IO) {
    try {
        val body = FormBody.Builder()
            .add("usuario", usuarioOuEmail)
            .add("senha", senha)
            .add("device_token", token)
            .add("device_info", info)
            .build()
        val request = Request.Builder()
            .url("${BASE_URL}vincular_gestor_facial.php")
            .post(body).build()
        client.newCall(request).execute().use { response ->
            val texto = response.body?.string() ?: ""
            // The HTTP status is not checked, and any body that does not start with "{" gives the
            // same generic failure.
            if (!texto.trimStart().startsWith("{"))
                return@withContext Result.failure(Exception("Erro ao vincular. Tente novamente."))
            val json = JSONObject(texto)
            if (json.optBoolean("sucesso", false)) {
                val nome = json.optString("nome", "")
                val segredo = json.optString("segredo", "")
                // A blank or missing segredo becomes null in VinculoGestor, while a missing nome
                // becomes "".
                Result.success(VinculoGestor(nome, segredo.ifBlank { null }))
            } else {
                Result.failure(Exception(json.optString("erro", "Não foi possível vincular.")))
            }
        }
    } catch (e: Exception) { Result.failure(e) }
}
