package com.ixnobex.pontoapp

/** Registro de ponto pendente de sincronização. */
data class RegistroPendente(
    val id: String,
    val tipoRegistro: String,
    val latitude: Double,
    val longitude: Double,
    val fotoArquivo: String,
    val capturadoEm: String
)
