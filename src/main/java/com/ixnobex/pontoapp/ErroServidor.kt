package com.ixnobex.pontoapp

/**
 * Erro devolvido pelo servidor, com o código do erro.
 */
class ErroServidor(mensagem: String, val codigo: String) : Exception(mensagem)
