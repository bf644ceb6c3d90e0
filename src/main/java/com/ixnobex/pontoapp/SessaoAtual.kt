/*
 * Keeps the authenticated estagiario's id, name and type in a private SharedPreferences file;
 * definir writes them together and limpar erases them all.
 */
package com.ixnobex.pontoapp

import android.content.Context

/**
 * Sessao atual = estagiario autenticado.
 *
 * Responsabilidade unica: lembrar QUEM esta logado (id, nome e tipo).
 */
object SessaoAtual {

    private const val PREFS = "ponto_sessao_atual"

    fun definir(context: Context, estagiarioId: String, nome: String, tipo: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString("id", estagiarioId)
            .putString("nome", nome)
            .putString("tipo", tipo)
            .apply()
    }

    /**
     * Null means no session was ever defined or it was cleared.
     */
    fun estagiarioId(context: Context): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("id", null)

    /**
     * Yields an empty string, never null, when no name is stored.
     */
    fun nome(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("nome", "") ?: ""

    fun limpar(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply()
    }
}
