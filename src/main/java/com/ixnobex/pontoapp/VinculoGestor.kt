package com.ixnobex.pontoapp

/** Resultado de um vínculo bem-sucedido entre o celular e o gestor. */
data class VinculoGestor(val nomeGestor: String, val segredo: String?)
