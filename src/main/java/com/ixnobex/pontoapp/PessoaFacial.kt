/*
 * Holds a person's identity fields and face embeddings; without embeddings, temRosto reports no
 * face.
 */
package com.ixnobex.pontoapp

data class PessoaFacial(
    val id: String,
    val nome: String,
    val primeiroNome: String,
    val tipo: String,
    val origem: String,
    val embeddings: List<FloatArray>     // pode ser vazio
) {
    val temRosto: Boolean get() = embeddings.isNotEmpty()
}
