/*
 * Holds the values returned by salvarFacePessoal. Each one is "" when the server omits it.
 */
package com.ixnobex.pontoapp

data class CadastroPessoalResultado(
    val estagiarioId: String,
    val nome: String,
    val segredo: String,
)
