package com.ixnobex.pontoapp

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

/**
 * Dados persistentes deste aparelho enquanto "aparelho de gestor":
 * o token aleatório do aparelho e o nome do gestor vinculado.
 */
class GestorDeviceManager(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences("gestor_device", Context.MODE_PRIVATE)

    fun tokenSalvo(): String? = prefs.getString("token", null)
    fun nomeGestorSalvo(): String? = prefs.getString("nome_gestor", null)

    /**
     * The token is created once as "dev_" plus 32 hex digits, and the same one is returned until
     * limpar().
     */
    fun obterOuCriarToken(): String {
        val atual = tokenSalvo()
        if (atual != null) return atual
        val novo = "dev_" + UUID.randomUUID().toString().replace("-", "")
        prefs.edit().putString("token", novo).apply()
        return novo
    }

    /**
     * Only the name is written here. The token stays under its own key.
     */
    fun salvarVinculo(nomeGestor: String) {
        prefs.edit()
            .putString("nome_gestor", nomeGestor)
            .apply()
    }

    /**
     * Both the token and the name are removed, so the next obterOuCriarToken creates a new token.
     */
    fun limpar() {
        prefs.edit().clear().apply()
    }
}
