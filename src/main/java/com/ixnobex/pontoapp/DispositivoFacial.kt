package com.ixnobex.pontoapp

import android.content.Context
import java.security.SecureRandom
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Gerencia o identificador do aparelho (`device_token`) e o segredo HMAC usado
 * pelo Reconhecimento Facial.
 *
 *  - O `device_token` identifica o aparelho.
 *  - O `segredo` autentica a batida da pessoa na face.
 *  - O segredo não é enviado na batida: cada batida manda apenas uma
 *    ASSINATURA HMAC-SHA256 calculada no aparelho.
 *
 * O segredo fica guardado no [CofreSeguro].
 */
class DispositivoFacial(context: Context) {

    private val gestorDevice = GestorDeviceManager(context)
    private val cofre = CofreSeguro(context)

    /** Identificador deste aparelho (obtido ou criado pelo GestorDeviceManager). */
    fun token(): String = gestorDevice.obterOuCriarToken()

    /** Segredo da pessoa neste aparelho (hex), ou null se não provisionado. */
    fun segredo(): String? = cofre.ler(CHAVE_SEGREDO)

    fun temSegredo(): Boolean = !segredo().isNullOrBlank()

    /** Guarda o segredo recebido. */
    fun salvarSegredo(segredo: String) = cofre.gravar(CHAVE_SEGREDO, segredo)

    fun limparSegredo() = cofre.gravar(CHAVE_SEGREDO, null)

    /** True se este aparelho é a estação de bater ponto de um gestor. */
    fun ehCelularDeGestor(): Boolean = gestorDevice.nomeGestorSalvo() != null

    /**
     * Em celular PESSOAL: dono já cadastrado neste aparelho (estagiário_id).
     */
    fun donoPessoal(): String? = cofre.ler(CHAVE_DONO_PESSOAL)

    fun salvarDonoPessoal(estagiarioId: String) = cofre.gravar(CHAVE_DONO_PESSOAL, estagiarioId)

    /**
     * Monta a assinatura HMAC para uma batida facial.
     *
     * `mensagem = acao|device_token|estagiario_id|ts|nonce`, assinada com o
     * segredo da pessoa (HMAC-SHA256, hex). O nonce é aleatório (16 bytes, em
     * hex).
     *
     * @return mapa com device_token, ts, nonce e assinatura. Null se não há
     *         segredo.
     */
    fun assinar(acao: String, estagiarioId: String): Map<String, String>? {
        val segredo = segredo() ?: return null
        val token = token()
        // This is Unix seconds, so 1700000000123 ms becomes "1700000000".
        val ts = (System.currentTimeMillis() / 1000L).toString()
        // A fresh nonce makes two signatures in the same second differ. Its 16 bytes give 32 hex
        // characters.
        val nonce = gerarNonce()

        // Field order and the "|" separators must match the message the other side rebuilds, or
        // the signature will not verify.
        val mensagem = "$acao|$token|$estagiarioId|$ts|$nonce"
        val mac = Mac.getInstance("HmacSHA256")
        // The key is the UTF-8 bytes of the hex text itself, not the decoded bytes.
        mac.init(SecretKeySpec(segredo.toByteArray(Charsets.UTF_8), "HmacSHA256"))
        // Each of the 32 digest bytes becomes two lowercase hex digits, 64 characters in all. For
        // example, byte -1 becomes "ff".
        val assinatura = mac.doFinal(mensagem.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }

        return mapOf(
            "device_token" to token,
            "ts" to ts,
            "nonce" to nonce,
            "assinatura" to assinatura
        )
    }

    private fun gerarNonce(): String {
        val bytes = ByteArray(16)
        SecureRandom().nextBytes(bytes)
        return bytes.joinToString("") { "%02x".format(it) }
    }

    companion object {
        private const val CHAVE_SEGREDO = "segredo_aparelho"
        private const val CHAVE_DONO_PESSOAL = "dono_pessoal"
    }
}
