/*
 * Builds a device-signed form for login_facial.php covering estagiario facial login, renewal and
 * manager login, then reads the id, name and type from the reply. The request fields are written
 * after the fields from assinar, so they overwrite any signed entry with the same key. runCatching
 * turns every thrown error into a failed Result.
 */
package com.ixnobex.pontoapp

import java.util.Locale

/** Login facial do estagiário e login alternativo da gestão. */
internal class LoginFacialCall(
    private val modo: String,
    private val api: ApiClient,
    private val estagiarioId: String,
    private val similaridade: Float?,
    private val usuarioGestor: String?,
    private val senhaGestor: String?
) {
    suspend operator fun invoke(): Result<LoginFacialResultado> = runCatching {
        // Any modo other than renovar or gestor signs the login action, but the raw modo is still
        // sent.
        val acao = when (modo) {
            "renovar"  -> "renovar"
            "gestor"   -> "login_gestor"
            else       -> "login"
        }
        val campos = DispositivoFacial(api.appContext).assinar(acao, estagiarioId)
            ?.toMutableMap()
            ?: throw ErroServidor("Este celular ainda não foi vinculado para o ponto facial.", "sem_segredo")
        campos["modo"]         = modo
        campos["estagiario_id"] = estagiarioId
        // Locale.US keeps the decimal point, so 0.87654 is sent as 0.877.
        similaridade?.let { campos["similaridade"] = "%.3f".format(Locale.US, it) }
        usuarioGestor?.let { campos["usuario"] = it }
        senhaGestor?.let   { campos["senha"]   = it }
        val json = api.postJson("login_facial.php", campos)
        LoginFacialResultado(
            json.opt("estagiario_id")?.toString() ?: estagiarioId,
            json.optString("nome", ""),
            json.optString("tipo", "CIEE")
        )
    }
}
