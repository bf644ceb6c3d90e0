package com.ixnobex.pontoapp

import android.content.Context
import android.content.SharedPreferences

/**
 * Lista de "donos" registrados na fila deste aparelho, guardada num arquivo
 * de preferências próprio.
 */
object DonosFila {
    private const val PREFS = "ponto_fila_donos"

    fun registrar(context: Context, dono: String) {
        if (dono.isBlank()) return
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // This is a copy because the set returned by getStringSet must not be changed in place.
        val atuais = prefs.getStringSet("donos", emptySet()).orEmpty().toMutableSet()
        // The set is written only when the owner is new, so duplicates cost nothing.
        if (atuais.add(dono)) prefs.edit().putStringSet("donos", atuais).apply()
    }

    /** Entrada vazia primeiro, seguida dos donos em ordem. */
    fun todos(context: Context): List<String> {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // The stored set has no order, so it is sorted here. The empty entry always comes first.
        return listOf("") + prefs.getStringSet("donos", emptySet()).orEmpty().sorted()
    }
}
