/*
 * Posts email, password and an optional photo as a URL-encoded form to login_app.php and maps the
 * JSON reply to a Result. A successful login carries no data. When the server asks for a
 * confirmation photo, the call fails with a PrecisaFotoException; any other rejection is a plain
 * Exception.
 */
package com.ixnobex.pontoapp

import okhttp3.FormBody
import okhttp3.Request
import org.json.JSONObject

/** Login com e-mail/senha (+ foto de confirmação, quando enviada). */
internal class LoginCall(
    private val email: String,
    private val senha: String,
    private val fotoBase64: String?,
    private val api: ApiClient
) {
    suspend operator fun invoke(): Result<Unit> = try {
        val bodyBuilder = FormBody.Builder()
            .add("email", email)
            .add("senha", senha)
        // The photo is sent only when it is not blank, and it is wrapped as a JPEG data URI, so
        // callers must pass bare base64 without a prefix.
        if (!fotoBase64.isNullOrBlank()) {
            bodyBuilder.add("foto_captura", "data:image/jpeg;base64,$fotoBase64")
        }

        val req = Request.Builder()
            .url("${BASE_URL}login_app.php")
            .post(bodyBuilder.build())
            .build()

        api.client.newCall(req).execute().use { resp ->
            val texto = resp.body?.string() ?: ""
            // A non-2xx status and a non-JSON body give the same generic error.
            if (!resp.isSuccessful || !texto.trimStart().startsWith("{")) {
                return@use Result.failure(Exception("Erro ao fazer login. Tente novamente."))
            }
            val json = JSONObject(texto)
            // sucesso is checked before precisa_foto, and a missing key counts as false.
            if (json.optBoolean("sucesso", false)) {
                Result.success(Unit)
            } else if (json.optBoolean("precisa_foto", false)) {
                Result.failure(PrecisaFotoException(
                    json.optString("nome", ""),
                    json.optString("erro", "Primeiro acesso: envie uma foto de confirmação.")
                ))
            } else {
                Result.failure(Exception(json.optString("erro", "Email ou senha inválidos.")))
            }
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
