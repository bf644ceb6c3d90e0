/*
 * Pairs a success flag with a message describing one outcome.
 */
package com.ixnobex.pontoapp

data class RegistroResultado(
    val sucesso: Boolean,
    val mensagem: String
)
