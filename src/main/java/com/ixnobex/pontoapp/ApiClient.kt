/*
 * Calls the ponto server's PHP endpoints under BASE_URL through one OkHttpClient and cookie jar,
 * and returns every answer as a Result instead of throwing. Each public method is a suspend
 * function that moves to Dispatchers.IO, because the OkHttp calls block. buscarStatus and
 * registrarPonto send whatever cookies cookieJar holds, and they treat a body that is not JSON as
 * an expired session. The facial endpoints go through postJson, which throws on a non-JSON body or
 * on sucesso=false, and their callers wrap it in runCatching. Some operations are handed to call
 * objects or extension functions that receive this client and use its shared OkHttpClient.
 */
package com.ixnobex.pontoapp

import android.content.Context
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every endpoint URL is this value with a file name appended directly, such as "status_ponto.php",
 * so the trailing slash is required.
 */
const val BASE_URL = "https://app-host.example/ponto/"

/**
 * Cliente HTTP do ponto: mantém o cookie de sessão e chama os endpoints
 * de ponto já autenticados.
 */
class ApiClient(context: Context, sessao: String = "principal") {
    /**
     * The application context is kept rather than the one passed in, so the client does not hold
     * on to an Activity. It is internal so that other code in the module can build helpers from
     * it.
     */
    internal val appContext = context.applicationContext
    /**
     * There is one jar per client, created with the sessao name, which defaults to "principal".
     * The OkHttpClient, logout and cookiesParaWebView all use this same instance.
     */
    private val cookieJar = PersistentCookieJar(appContext, sessao)
    /**
     * Redirects are followed, so callers inspect the body of the final response. The timeouts are
     * 20 s to connect and 30 s per read.
     */
    internal val client: OkHttpClient = OkHttpClient.Builder()
        .cookieJar(cookieJar)
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .followRedirects(true)
        .build()

    /**
     * Login is handed to LoginCall, which is invoked with this client. The photo is optional.
     */
    suspend fun login(email: String, senha: String, fotoBase64: String? = null): Result<Unit> =
        withContext(Dispatchers.IO) { LoginCall(email, senha, fotoBase64, this@ApiClient)() }

    suspend fun buscarStatus(): Result<StatusPonto> = withContext(Dispatchers.IO) {
        try {
            val req = Request.Builder()
                .url("${BASE_URL}status_ponto.php")
                .get()
                .build()
            // execute() blocks until the response arrives, which is why the method runs inside
            // withContext(Dispatchers.IO). use closes the response even on an early return.
            client.newCall(req).execute().use { resp ->
                val body = resp.body?.string().orEmpty()
                // A non-2xx code and a body that does not start with "{" after leading whitespace
                // both give the same "session expired" failure, so server errors are reported that
                // way as well.
                if (!resp.isSuccessful || !body.trimStart().startsWith("{")) {
                    return@withContext Result.failure(Exception("Sessão expirada. Faça login novamente."))
                }
                val j = JSONObject(body)
                // A missing sucesso field counts as false, and the server's erro text becomes the
                // failure message.
                if (!j.optBoolean("sucesso", false)) {
                    return@withContext Result.failure(Exception(j.optString("erro", "Erro ao consultar status.")))
                }
                // An absent registros_hoje array gives an empty list, not a failure.
                val arr = j.optJSONArray("registros_hoje")
                val registros = mutableListOf<RegistroHoje>()
                if (arr != null) {
                    for (i in 0 until arr.length()) {
                        val o = arr.getJSONObject(i)
                        registros.add(
                            RegistroHoje(
                                tipo = o.optString("tipo"),
                                label = o.optString("label"),
                                hora = o.optString("hora")
                            )
                        )
                    }
                }
                // Blank proximo_tipo and mensagem_bloqueio become null. Missing mes_folha and
                // ano_folha become 0, and missing flags become false.
                Result.success(
                    StatusPonto(
                        nome = j.optString("nome", ""),
                        estagiarioId = j.optString("estagiario_id", ""),
                        proximoTipo = j.optString("proximo_tipo", "").ifBlank { null },
                        proximoLabel = j.optString("proximo_label", "Nenhum registro pendente"),
                        bloqueado = j.optBoolean("bloqueado", false),
                        concluido = j.optBoolean("concluido", false),
                        emFerias = j.optBoolean("em_ferias", false),
                        emAtestado = j.optBoolean("em_atestado", false),
                        mensagemBloqueio = j.optString("mensagem_bloqueio", "").ifBlank { null },
                        registrosHoje = registros,
                        mesFolha = j.optInt("mes_folha", 0),
                        anoFolha = j.optInt("ano_folha", 0),
                        mostrarBotaoAssinar = j.optBoolean("mostrar_botao_assinar", false),
                        jaAssinouHoje = j.optBoolean("ja_assinou_hoje", false),
                        mesReferenciaNome = j.optString("mes_referencia_nome", ""),
                        assinaturaMesReferencia = j.optString("assinatura_mes_referencia", ""),
                        dataAlvoAssinatura = j.optString("data_alvo_assinatura", "")
                    )
                )
            }
        } catch (e: Exception) {
            // Network errors and a JSONException from a malformed body both end here as
            // Result.failure.
            Result.failure(e)
        }
    }

    suspend fun vincularCelularGestor(usuarioOuEmail: String, senha: String, token: String, info: String): Result<VinculoGestor> =
        withContext(Dispatchers.IO) { vincularCelularGestorBody(usuarioOuEmail, senha, token, info) }

    suspend fun registrarPonto(
        tipoRegistro: String,
        latitude: Double,
        longitude: Double,
        fotoBase64: String
    ): Result<RegistroResultado> = withContext(Dispatchers.IO) {
        try {
            // The token is read again on every call, and the device_token part is added only when
            // it is non-blank.
            val deviceToken = GestorDeviceManager(appContext).tokenSalvo()
            val multipart = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("tipo_registro", tipoRegistro)
                .addFormDataPart("latitude", latitude.toString())
                .addFormDataPart("longitude", longitude.toString())
                .addFormDataPart("foto", "data:image/jpeg;base64,$fotoBase64")
                .apply { if (!deviceToken.isNullOrBlank()) addFormDataPart("device_token", deviceToken) }
                .build()
            val req = Request.Builder().url("${BASE_URL}registrar_ponto_facial.php").post(multipart).build()
            client.newCall(req).execute().use { resp ->
                val body = resp.body?.string().orEmpty()
                // Unlike buscarStatus, the HTTP status is not checked here, so a JSON error body
                // with any status code is still parsed.
                if (!body.trimStart().startsWith("{")) {
                    return@withContext Result.failure(Exception("Sessão expirada. Faça login novamente."))
                }
                val j = JSONObject(body)
                // A rejection from the server still returns Result.success. For example,
                // {"sucesso":false,"erro":"X"} gives success(RegistroResultado(false, "X")), so
                // callers must check the flag.
                val sucesso = j.optBoolean("sucesso", false)
                val msg = if (sucesso) j.optString("mensagem", "Ponto registrado com sucesso")
                          else j.optString("erro", "Erro ao registrar ponto")
                Result.success(RegistroResultado(sucesso, msg))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * The work is done by the vincularDispositivoBody extension.
     */
    suspend fun vincularDispositivo(deviceId: String): Result<Unit> =
        withContext(Dispatchers.IO) { vincularDispositivoBody(deviceId) }

    // ---------- ponto facial ----------

    /** Envia um POST form-urlencoded a um endpoint e devolve o JSON. */
    internal fun postJson(arquivo: String, campos: Map<String, String>): JSONObject {
        // Fields are added in the map's iteration order. An empty map posts an empty form.
        val form = FormBody.Builder().apply { campos.forEach { (k, v) -> add(k, v) } }.build()
        val req = Request.Builder().url("${BASE_URL}$arquivo").post(form).build()
        client.newCall(req).execute().use { resp ->
            val body = resp.body?.string().orEmpty()
            // Localiza o JSON onde ele começa e descarta qualquer texto anterior.
            val inicioJson = body.indexOf('{')
            if (inicioJson < 0) {
                // Não veio JSON: mostra um trecho legível da resposta, sem tags HTML.
                val texto = body.replace(Regex("<[^>]*>"), " ").replace(Regex("\\s+"), " ").trim()
                // For example, "<b>Fatal</b>\n error" becomes "Fatal error" before it is cut to
                // 220 characters, which keeps the exception message short.
                val trecho = texto.take(220)
                throw Exception(
                    "Resposta inesperada do servidor (HTTP ${resp.code} em $arquivo): " +
                    trecho.ifBlank { "resposta vazia" }
                )
            }
            // Parsing starts at the first "{", so a body such as "Warning...{\"sucesso\":true}" is
            // still read as JSON.
            val json = JSONObject(body.substring(inicioJson))
            // A missing sucesso field counts as failure. The ErroServidor carries the codigo, or
            // "" when there is none, so callers can branch on it.
            if (!json.optBoolean("sucesso", false)) {
                // Carrega o código devolvido pelo servidor.
                throw ErroServidor(
                    mensagem = json.optString("erro", "Erro no servidor."),
                    codigo = json.optString("codigo", "")
                )
            }
            // Only a JSON object with sucesso=true reaches the caller, which then reads its own
            // fields from it.
            return json
        }
    }

    /**
     * Lista as faces autorizadas a usar este celular.
     * Autenticada pela assinatura do aparelho.
     */
    suspend fun buscarFacesAparelho(): Result<ListaFacesAparelho> = withContext(Dispatchers.IO) {
        // runCatching turns ErroServidor, network errors and JSON errors alike into
        // Result.failure.
        runCatching {
            // When assinar returns null, the ErroServidor with code "sem_segredo" is thrown before
            // any request is sent. Otherwise its map becomes the posted form.
            val assinado = DispositivoFacial(appContext).assinar("faces", "0")
                ?: throw ErroServidor(
                    "Este celular ainda não foi vinculado para o ponto facial.",
                    "sem_segredo"
                )
            FacesAparelho.deJson(postJson("faces_aparelho.php", assinado))
        }
    }

    /**
     * Abre a sessão do beneficiário [estagiarioId] pelo reconhecimento facial.
     * [modo] é "facial" por padrão; [similaridade] e as credenciais de gestor
     * são opcionais.
     */
    suspend fun loginFacial(
        estagiarioId: String,
        modo: String = "facial",
        similaridade: Float? = null,
        usuarioGestor: String? = null,
        senhaGestor: String? = null
    ): Result<LoginFacialResultado> =
        withContext(Dispatchers.IO) {
            // The mode is passed first to LoginFacialCall, which differs from the order of this
            // method's parameters.
            LoginFacialCall(modo, this@ApiClient, estagiarioId, similaridade, usuarioGestor, senhaGestor)()
        }

    /** Lista os beneficiários de um gestor, autenticado por usuário e senha. */
    suspend fun listarBeneficiariosGestor(usuario: String, senha: String): Result<Pair<String, List<BeneficiarioCadastro>>> =
        withContext(Dispatchers.IO) {
            runCatching {
                val j = postJson("cadastro_face.php", mapOf("acao" to "listar_gestor", "usuario" to usuario, "senha" to senha))
                // A missing estagiarios array gives an empty list.
                val arr = j.optJSONArray("estagiarios") ?: JSONArray()
                val lista = (0 until arr.length()).map { i ->
                    val o = arr.getJSONObject(i)
                    // The id is read with opt(...).toString(), so both a numeric and a string id
                    // become a String, and an absent id becomes "". For example, 42 becomes "42".
                    // tipo defaults to "CIEE" and tem_rosto to false.
                    BeneficiarioCadastro(o.opt("id")?.toString() ?: "", o.optString("nome"),
                        o.optString("tipo", "CIEE"), o.optBoolean("tem_rosto", false))
                }
                // The first value of the pair is the gestor name, or "" when it is missing.
                j.optString("gestor", "") to lista
            }
        }

    /**
     * Each FloatArray becomes an inner JSON array, with every value widened to Double. For
     * example, listOf(floatArrayOf(0.5f, 0.25f)) gives "[[0.5,0.25]]".
     */
    private fun embeddingsParaJson(embeddings: List<FloatArray>): String =
        JSONArray().apply { embeddings.forEach { e -> put(JSONArray().apply { e.forEach { put(it.toDouble()) } }) } }.toString()

    /** GESTOR cadastra a face de um puxado. Credenciais do GESTOR. */
    suspend fun salvarFaceGestor(
        usuario: String, senha: String, estagiarioId: String,
        embeddings: List<FloatArray>, fotoBase64: String
    ): Result<String> = withContext(Dispatchers.IO) {
        // On success the result is the nome field from the reply, or "" when it is absent.
        runCatching {
            val j = postJson("cadastro_face.php", mapOf(
                "acao" to "salvar_gestor",
                "usuario" to usuario, "senha" to senha,
                "estagiario_id" to estagiarioId,
                "embeddings" to embeddingsParaJson(embeddings),
                "foto" to "data:image/jpeg;base64,$fotoBase64",
                "termo_aceito" to "1",
                "device_token" to DispositivoFacial(appContext).token()
            ))
            j.optString("nome", "")
        }
    }

    /**
     * O beneficiário cadastra a própria face neste celular, com e-mail e senha;
     * devolve o id, o nome e o segredo do dispositivo.
     */
    suspend fun salvarFacePessoal(
        email: String,
        senha: String,
        androidId: String,
        deviceInfo: String,
        embeddings: List<FloatArray>,
        fotoBase64: String
    ): Result<CadastroPessoalResultado> = withContext(Dispatchers.IO) {
        runCatching {
            val j = postJson("cadastro_face.php", mapOf(
                "acao" to "salvar_pessoal",
                "email" to email,
                "senha" to senha,
                "device_token" to DispositivoFacial(appContext).token(),
                "device_info" to deviceInfo,
                "android_id" to androidId,
                "embeddings" to embeddingsParaJson(embeddings),
                "foto" to "data:image/jpeg;base64,$fotoBase64",
                "termo_aceito" to "1"
            ))
            // Any of the three values is "" when the server omits it. estagiario_id is read with
            // opt(...).toString(), like the ids in the beneficiary list.
            CadastroPessoalResultado(
                estagiarioId = j.opt("estagiario_id")?.toString().orEmpty(),
                nome = j.optString("nome", ""),
                segredo = j.optString("segredo", "")
            )
        }
    }

    /** Limpa o cookie de sessão (logout). */
    fun logout() {
        cookieJar.clear()
    }

    /** Baixa o arquivo de [url] com o cookie da sessão mantida pelo cliente. */
    suspend fun baixarArquivo(url: String): Result<Pair<ByteArray, String>> =
        withContext(Dispatchers.IO) { BaixarArquivoCall(url, this@ApiClient)() }

    /** Envia a assinatura do ponto do beneficiário para [data] e [mesReferencia]. */
    suspend fun assinarPonto(
        estagiarioId: String,
        data: String,
        mesReferencia: String,
        fotoBase64ComPrefixo: String,
        assinaturaHash: String
    ): Result<RegistroResultado> =
        withContext(Dispatchers.IO) {
            // Here the photo and the hash are passed first, ahead of the ids, which differs from
            // the order of this method's parameters.
            AssinarPontoCall(fotoBase64ComPrefixo, assinaturaHash, estagiarioId, data, mesReferencia, this@ApiClient)()
        }

    /** Cookies no formato "nome=valor" para a WebView. */
    fun cookiesParaWebView(): List<String> {
        // The host comes from BASE_URL, here "app-host.example". If the URL fails to parse,
        // no cookies are returned.
        val host = BASE_URL.toHttpUrlOrNull()?.host ?: return emptyList()
        // Only the name and value of each cookie are kept. Attributes such as path and expiry are
        // dropped.
        return cookieJar.cookiesForHost(host).map { "${it.name}=${it.value}" }
    }
}
