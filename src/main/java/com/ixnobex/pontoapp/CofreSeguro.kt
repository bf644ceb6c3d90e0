package com.ixnobex.pontoapp

import android.content.Context
import android.content.SharedPreferences

/**
 * Cofre de textos deste aparelho (segredo do ponto facial, dono pessoal, lista de rostos),
 * guardado em EncryptedSharedPreferences, aberto por [criarPrefsSeguras] como no [CredencialManager].
 *
 * Se não for possível criar as preferências seguras, o cofre fica vazio: [ler] devolve null e
 * [gravar] não guarda nada.
 */
class CofreSeguro(context: Context) {

    private val prefs: SharedPreferences? =
        criarPrefsSeguras(context.applicationContext, NOME_ARQUIVO, "CofreSeguro")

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
