package com.ixnobex.pontoapp

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/**
 * Cofre de textos deste aparelho (segredo do ponto facial, dono pessoal, lista de rostos),
 * guardado em EncryptedSharedPreferences, como no [CredencialManager].
 *
 * Se não for possível criar as preferências seguras, o cofre fica vazio: [ler] devolve null e
 * [gravar] não guarda nada.
 */
class CofreSeguro(context: Context) {

    private val appContext = context.applicationContext

    private val prefs: SharedPreferences? = try {
        criarEncryptedPrefs()
    } catch (e: Exception) {
        // Chave mestra corrompida: apaga o arquivo e tenta uma única vez do zero.
        Log.w("CofreSeguro", "Cofre ilegível, recriando do zero", e)
        appContext.deleteSharedPreferences(NOME_ARQUIVO)
        runCatching { criarEncryptedPrefs() }
            .onFailure { Log.e("CofreSeguro", "Não foi possível criar o cofre neste aparelho", it) }
            .getOrNull()
    }

    private fun criarEncryptedPrefs(): SharedPreferences {
        val masterKey = MasterKey.Builder(appContext)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        return EncryptedSharedPreferences.create(
            appContext,
            NOME_ARQUIVO,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    /** Texto guardado em [chave], ou null se não houver. */
    fun ler(chave: String): String? = runCatching { prefs?.getString(chave, null) }.getOrNull()

    /** Guarda [valor] em [chave]; null apaga a chave. */
    fun gravar(chave: String, valor: String?) {
        val editor = prefs?.edit() ?: return
        if (valor == null) editor.remove(chave) else editor.putString(chave, valor)
        editor.apply()
    }

    private companion object {
        const val NOME_ARQUIVO = "ponto_cofre_seguro"
    }
}
