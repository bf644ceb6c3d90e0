package com.ixnobex.pontoapp

import okhttp3.Request

/** Baixa o PDF da Folha de Ponto pelo mesmo cliente HTTP do ApiClient. */
internal class BaixarArquivoCall(
    private val url: String,
    private val api: ApiClient
) {
    suspend operator fun invoke(): Result<Pair<ByteArray, String>> = try {
        val req = Request.Builder().url(url).get().build()
        api.client.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) {
                Result.failure(Exception("Não foi possível baixar o arquivo (servidor respondeu erro)."))
            } else {
                // A null body fails here. An empty body passes and is rejected by the size check
                // below.
                val bytes = resp.body?.bytes() ?: return@use Result.failure(Exception("Arquivo vazio."))
                // Confere a assinatura %PDF: o servidor pode ter retornado uma página de erro/login
                // em vez do arquivo.
                val assinaturaPdf = byteArrayOf(0x25, 0x50, 0x44, 0x46) // "%PDF"
                // Fewer than 4 bytes cannot hold the signature, and the size check runs first so
                // the slice can't go out of range.
                if (bytes.size < 4 || !bytes.sliceArray(0..3).contentEquals(assinaturaPdf)) {
                    Result.failure(Exception("O servidor não devolveu um PDF válido. Tente novamente, ou abra a Folha de Ponto pelo navegador do celular."))
                } else {
                    // Parameters are dropped, so "application/pdf; name=x" gives
                    // "application/pdf". A missing header falls back to application/pdf.
                    val contentType = resp.header("Content-Type")?.substringBefore(";") ?: "application/pdf"
                    Result.success(bytes to contentType)
                }
            }
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
