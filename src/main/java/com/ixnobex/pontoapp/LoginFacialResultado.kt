package com.ixnobex.pontoapp

/**
 * Immutable value of three strings: estagiarioId, nome and tipo, compared by content.
 */
data class LoginFacialResultado(
    val estagiarioId: String,
    val nome: String,
    val tipo: String
)
