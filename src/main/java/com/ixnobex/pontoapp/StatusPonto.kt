package com.ixnobex.pontoapp

// ─── MODELOS DE DADOS ───
data class StatusPonto(
    val nome: String,
    val estagiarioId: String,
    val proximoTipo: String?,
    val proximoLabel: String,
    val bloqueado: Boolean,
    val concluido: Boolean,
    val emFerias: Boolean,
    val emAtestado: Boolean,
    val mensagemBloqueio: String?,
    val registrosHoje: List<RegistroHoje>,
    val mesFolha: Int,
    val anoFolha: Int,
    val mostrarBotaoAssinar: Boolean,
    val jaAssinouHoje: Boolean,
    val mesReferenciaNome: String,
    val assinaturaMesReferencia: String,
    val dataAlvoAssinatura: String
)
