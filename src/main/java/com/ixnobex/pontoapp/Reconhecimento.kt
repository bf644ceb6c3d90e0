/*
 * Result of a face match: best person, its score, runner-up score.
 */
package com.ixnobex.pontoapp

data class Reconhecimento(
    val pessoa: PessoaFacial?,
    val similaridade: Float,
    val segundaMelhor: Float
)
