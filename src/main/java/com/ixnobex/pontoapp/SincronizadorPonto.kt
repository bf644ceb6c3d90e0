package com.ixnobex.pontoapp

import android.content.Context
import android.util.Base64

/**
 * Responsavel por reenviar ao servidor todos os registros de ponto que
 * ficaram salvos offline e as assinaturas de frequencia correspondentes.
 *
 * Funciona para cada estagiario que tenha fila propria (pontos pendentes e/ou
 * assinaturas pendentes), fazendo login automatico para renovar o token antes
 * de enviar.
 */
object SincronizadorPonto {

    /**
     * Tenta esvaziar todas as filas offline de todos os estagiarios. Retorna
     * true se enviou ALGUM registro de ponto ou assinatura com sucesso.
     */
    suspend fun sincronizar(context: Context): Boolean {
        var enviouAlgum = false
        for (dono in DonosFila.todos(context)) {
            try {
                if (sincronizarDono(context, dono)) enviouAlgum = true
            } catch (e: Exception) {
                // Falha isolada de um dono nao deve impedir os demais.
            }
        }
        return enviouAlgum
    }

    /**
     * Sincroniza as filas de um unico dono. Retorna true se enviou algo.
     */
    private suspend fun sincronizarDono(context: Context, dono: String): Boolean {
        val fila = FilaOfflineManager(context, dono)
        val filaAssinatura = FilaAssinaturaManager(context, dono)

        // Owners with empty queues are skipped before any login, so they cause no network call.
        if (fila.contar() == 0 && filaAssinatura.contar() == 0) return false

        // A blank dono is the legacy queue. Each owner gets its own ApiClient key, sync_legado or
        // sync_<dono>.
        val api = ApiClient(
            context,
            if (dono.isBlank()) "sync_legado" else "sync_$dono"
        )

        // Token: para o dono legado usamos login com as credenciais salvas;
        // para os demais, fazemos o loginFacial automatico.
        if (dono.isBlank()) {
            // Login failures and missing credentials are ignored here, so sending is still
            // attempted.
            try {
                val credenciais = CredencialManager(context)
                val emailSalvo = credenciais.emailSalvo()
                val senhaSalva = credenciais.senhaSalva()
                if (emailSalvo != null && senhaSalva != null) {
                    api.login(emailSalvo, senhaSalva)
                }
            } catch (e: Exception) {}
        } else {
            val loginAuto = api.loginFacial(dono, "renovar")
            // Unlike the legacy path, a failed facial login stops this owner and leaves both
            // queues untouched.
            if (loginAuto.isFailure) return false
        }

        var enviouAlgum = false

        // --- Registros de ponto pendentes do offline ---
        try {
            // An exception ends this loop quietly. Items already removed stay removed, and the
            // rest wait for the next run.
            while (true) {
                // The queue is re-read on every pass, so the current head in listar order is
                // always taken and no item is skipped after a removal.
                val registro = fila.listar().firstOrNull() ?: break
                val fotoBytes = fila.lerFoto(registro)
                if (fotoBytes == null) {
                    // Foto sumiu do disco - descarta este registro
                    fila.remover(registro.id)
                    continue
                }
                val fotoBase64 = Base64.encodeToString(fotoBytes, Base64.NO_WRAP)
                val resultado = api.registrarPonto(
                    tipoRegistro = registro.tipoRegistro,
                    latitude = registro.latitude,
                    longitude = registro.longitude,
                    fotoBase64 = fotoBase64
                )
                val resposta = resultado.getOrNull()
                // A failed Result gives a null resposta and falls to else. Stopping at the first
                // failure keeps later items queued behind it.
                when {
                    resposta?.sucesso == true -> {
                        fila.remover(registro.id)
                        enviouAlgum = true
                    }
                    // This matches on the server's wording. If the wording changes, duplicates
                    // become failures that block the queue head.
                    resposta?.mensagem?.contains("já registrou", ignoreCase = true) == true -> {
                        // Ja estava registrado - trata como sucesso para nao
                        // ficar tentando para sempre.
                        fila.remover(registro.id)
                        enviouAlgum = true
                    }
                    else -> {
                        // Falha no envio - para aqui e tenta de novo na
                        // proxima vez.
                        break
                    }
                }
            }
        } catch (e: Exception) {}

        // --- Assinaturas de frequencia pendentes do offline ---
        try {
            while (true) {
                val assinatura = filaAssinatura.listar().firstOrNull() ?: break
                val fotoBytes = filaAssinatura.lerFoto(assinatura)
                if (fotoBytes == null) {
                    // Foto sumiu do disco - descarta esta assinatura
                    filaAssinatura.remover(assinatura.id)
                    continue
                }
                // The signature endpoint takes a data URI, while registrarPonto gets bare Base64.
                val assinaturaBase64 = "data:image/jpeg;base64," +
                    Base64.encodeToString(fotoBytes, Base64.NO_WRAP)
                val resultado = api.assinarPonto(
                    estagiarioId = assinatura.estagiarioId,
                    data = assinatura.data,
                    mesReferencia = assinatura.mesReferencia,
                    fotoBase64ComPrefixo = assinaturaBase64,
                    assinaturaHash = assinatura.hash
                )
                val resposta = resultado.getOrNull()
                when {
                    resposta?.sucesso == true -> {
                        filaAssinatura.remover(assinatura.id)
                        enviouAlgum = true
                    }
                    resposta?.mensagem?.contains("já assin", ignoreCase = true) == true -> {
                        // Ja estava assinada - trata como sucesso.
                        filaAssinatura.remover(assinatura.id)
                        enviouAlgum = true
                    }
                    else -> {
                        // Falha no envio - tenta de novo na proxima vez.
                        break
                    }
                }
            }
        } catch (e: Exception) {}

        // True if anything was sent or dropped as a duplicate. Items dropped for a missing photo
        // do not count.
        return enviouAlgum
    }
}
