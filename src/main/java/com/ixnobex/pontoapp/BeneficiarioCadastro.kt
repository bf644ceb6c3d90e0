package com.ixnobex.pontoapp

/**
 * Plain value holder. The tipo field is free text and is not validated here.
 */
data class BeneficiarioCadastro(
    val id:      String,
    val nome:    String,
    val tipo:    String,
    val temRosto: Boolean, // true = já tem facial cadastrado
)
