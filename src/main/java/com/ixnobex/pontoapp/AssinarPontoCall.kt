/*
 * Sends the signature confirmation photo and its hash, with the estagiario id, date and reference
 * month, as a multipart form POST to salvar_assinatura.php through the shared client of ApiClient.
 * The JSON reply becomes a RegistroResultado, and any exception from building, sending or parsing
 * becomes a failed Result.
 */
package com.ixnobex.pontoapp

import okhttp3.MultipartBody
import okhttp3.Request
import org.json.JSONObject

/** Envia a foto de confirmação (+ hash da assinatura) ao servidor. */
internal class AssinarPontoCall(
    private val fotoBase64ComPrefixo: String,
    private val assinaturaHash: String,
    private val estagiarioId: String,
    private val data: String,
    private val mesReferencia: String,
    private val api: ApiClient
) {
    suspend operator fun invoke(): Result<RegistroResultado> = try {
        val multipart = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("foto_assinatura", fotoBase64ComPrefixo)
            .addFormDataPart("assinatura_hash", assinaturaHash)
            .addFormDataPart("estagiario_id", estagiarioId)
            .addFormDataPart("data", data)
            .addFormDataPart("mes_referencia", mesReferencia)
            .build()

        val req = Request.Builder()
            .url("${BASE_URL}salvar_assinatura.php")
            .post(multipart)
            .build()

        api.client.newCall(req).execute().use { resp ->
            val texto = resp.body?.string() ?: ""
            // A body that does not start with a brace, including a missing one, is reported as an
            // expired session without being parsed. The HTTP status is never checked.
            if (!texto.trimStart().startsWith("{")) {
                return@use Result.failure(Exception("Sessão expirada. Faça login novamente."))
            }
            val json = JSONObject(texto)
            val sucesso = json.optBoolean("success", false)
            // On success a fixed text replaces the server's message. On failure the server's
            // message is shown, or a default if it is absent.
            val mensagem = if (sucesso) "Assinatura registrada com sucesso!" else json.optString("message", "Erro ao assinar o ponto")
            Result.success(RegistroResultado(sucesso, mensagem))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
