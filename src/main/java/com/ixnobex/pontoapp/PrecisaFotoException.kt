package com.ixnobex.pontoapp

// Lançado quando é necessária uma foto do funcionário.
// Carrega o primeiro nome para a mensagem de orientação.
class PrecisaFotoException(val nomePrimeiro: String, mensagem: String) : Exception(mensagem)
