/*
 * Immutable value that pairs two boolean flags with a list of PessoaFacial entries.
 */
package com.ixnobex.pontoapp

data class ListaFacesAparelho(
    val aparelhoDeGestor: Boolean,
    val travaRecomecar: Boolean,
    val pessoas: List<PessoaFacial>
)
