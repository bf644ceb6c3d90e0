package com.ixnobex.pontoapp

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import org.json.JSONObject

/**
 * Guarda as credenciais de login (e-mail/senha) de forma segura, usando
 * EncryptedSharedPreferences.
 *
 * Se não for possível criar as preferências seguras no aparelho, o manager cai
 * de forma graciosa para "sem credenciais".
 */
class CredencialManager(context: Context) {

    private val appContext = context.applicationContext

    private val prefs: SharedPreferences? = criarPrefsSeguras(appContext, NOME_ARQUIVO, "CredencialManager")

    /**
     * Guarda TODAS as contas usadas no aparelho.
     *
     * Formato: JSON na chave "contas_json" (email → senha) e o último usado em
     * "ultimo_email".
     *
     * As senhas ficam nas preferências criptografadas e vão embora no
     * logout (limpar()).
     */
    private fun lerContas(): LinkedHashMap<String, String> {
        // Insertion order stands for recency: the last key is the most recently saved account.
        // This relies on the JSON keeping key order across the round trip.
        val mapa = LinkedHashMap<String, String>()
        // A missing key, or a read that throws, gives an empty map.
        val json = runCatching { prefs?.getString(CHAVE_CONTAS, null) }.getOrNull()
            ?: return mapa
        // Malformed JSON is swallowed, so the map keeps only the entries parsed before the
        // failure.
        runCatching {
            val obj = JSONObject(json)
            obj.keys().forEach { email -> mapa[email] = obj.getString(email) }
        }
        return mapa
    }

    private fun salvarContas(contas: LinkedHashMap<String, String>) {
        val obj = JSONObject()
        contas.forEach { (email, senha) -> obj.put(email, senha) }
        runCatching {
            prefs?.edit()?.putString(CHAVE_CONTAS, obj.toString())?.apply()
        }
    }

    fun salvar(email: String, senha: String) {
        val contas = lerContas()
        // Removing first moves an existing email to the end. A plain put would keep its old
        // position.
        contas.remove(email)
        contas[email] = senha // último no fim → vira o "último usado"
        salvarContas(contas)
        runCatching {
            prefs?.edit()?.putString(CHAVE_ULTIMO_EMAIL, email)?.apply()
        }
    }

    /** Todos os e-mails salvos, do mais recente para o mais antigo. */
    fun listaEmails(): List<String> =
        lerContas().keys.toList().asReversed()

    /** Senha salva de um e-mail específico (ou null). */
    fun senhaPara(email: String): String? = lerContas()[email]

    fun emailSalvo(): String? {
        val ultimo = runCatching { prefs?.getString(CHAVE_ULTIMO_EMAIL, null) }.getOrNull()
        // Without the stored key, this falls back to the newest entry in the map.
        return ultimo ?: lerContas().keys.lastOrNull()
    }

    fun senhaSalva(): String? = emailSalvo()?.let { senhaPara(it) }

    fun temCredenciais(): Boolean = lerContas().isNotEmpty()

    /**
     * This is false when the email has no saved password.
     */
    fun corresponde(email: String, senha: String): Boolean =
        senhaPara(email) == senha

    /** Esquece uma conta específica. */
    fun remover(email: String) {
        val contas = lerContas()
        contas.remove(email)
        salvarContas(contas)
        // The key is removed only if it pointed at this email. After that, emailSalvo falls back
        // to the newest remaining account.
        if (emailSalvo() == email) {
            runCatching { prefs?.edit()?.remove(CHAVE_ULTIMO_EMAIL)?.apply() }
        }
    }

    fun limpar() {
        // This clears every account and the last email. The file and master key remain.
        runCatching { prefs?.edit()?.clear()?.apply() }
    }

    private companion object {
        const val NOME_ARQUIVO = "ponto_credenciais_seguras"
        const val CHAVE_CONTAS = "contas_json"
        const val CHAVE_ULTIMO_EMAIL = "ultimo_email"
    }
}

/**
 * Abre [nomeArquivo] em EncryptedSharedPreferences (também para o [CofreSeguro]); null se o
 * aparelho não permitir.
 */
internal fun criarPrefsSeguras(appContext: Context, nomeArquivo: String, tag: String): SharedPreferences? {
    return try {
        criarEncryptedPrefs(appContext, nomeArquivo)
    } catch (e: Exception) {
        // A chave mestra pode estar corrompida: apagamos o arquivo e
        // recriamos as preferências do zero.
        Log.w(tag, "Chave segura corrompida, recriando do zero", e)
        // On a second failure the old file is already gone, so everything saved in it is lost
        // along with the unreadable key. The retry happens only once.
        appContext.deleteSharedPreferences(nomeArquivo)
        try {
            criarEncryptedPrefs(appContext, nomeArquivo)
        } catch (e2: Exception) {
            Log.e(tag, "Não foi possível criar preferências seguras neste aparelho", e2)
            // With null prefs, every read returns null or an empty result and every write does
            // nothing.
            null
        }
    }
}

private fun criarEncryptedPrefs(appContext: Context, nomeArquivo: String): SharedPreferences {
    val masterKey = MasterKey.Builder(appContext)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()
    return EncryptedSharedPreferences.create(
        appContext,
        nomeArquivo,
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )
}
