package com.ixnobex.pontoapp

import android.content.Context
import android.content.SharedPreferences
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * Fila de registros de ponto feitos sem internet e a última situação conhecida do servidor,
 * separadas por [estagiarioId] (o dono da fila).
 *
 * Ao registrar offline: [adicionar] grava a foto nos arquivos internos do app e o metadado em
 * SharedPreferences, como a [FilaAssinaturaManager]. A cada status lido do servidor, a tela
 * guarda o próximo tipo, os registros de hoje e os dados da assinatura, para refazer a tela
 * quando não houver conexão.
 */
class FilaOfflineManager(context: Context, private val estagiarioId: String = "") {

    private val appContext = context.applicationContext
    private val prefs: SharedPreferences = context.getSharedPreferences(
        if (estagiarioId.isBlank()) "ponto_fila_offline" else "ponto_fila_offline_$estagiarioId",
        Context.MODE_PRIVATE
    )
    private val pastaFotos = File(context.filesDir, "registros_pendentes").apply { mkdirs() }

    // ---------------------------------------------------------------- fila

    /** Enfileira um registro; a foto vai para arquivo antes do metadado. */
    fun adicionar(tipoRegistro: String, latitude: Double, longitude: Double, fotoBytes: ByteArray): RegistroPendente {
        DonosFila.registrar(appContext, estagiarioId)
        val id = UUID.randomUUID().toString()
        File(pastaFotos, "$id.jpg").writeBytes(fotoBytes)
        val registro = RegistroPendente(id, tipoRegistro, latitude, longitude, "$id.jpg", Instant.now().toString())
        salvarLista(listar() + registro)
        return registro
    }

    /** Registros pendentes na ordem em que foram feitos (vazia se a fila estiver ilegível). */
    fun listar(): List<RegistroPendente> {
        val json = prefs.getString("fila", null) ?: return emptyList()
        return try {
            val array = JSONArray(json)
            (0 until array.length()).map { i ->
                val o = array.getJSONObject(i)
                RegistroPendente(
                    id = o.getString("id"),
                    tipoRegistro = o.getString("tipo_registro"),
                    latitude = o.getDouble("latitude"),
                    longitude = o.getDouble("longitude"),
                    fotoArquivo = o.getString("foto_arquivo"),
                    capturadoEm = o.getString("capturado_em"),
                )
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /** Tira o registro da fila e apaga a foto dele. */
    fun remover(id: String) {
        salvarLista(listar().filterNot { it.id == id })
        File(pastaFotos, "$id.jpg").delete()
    }

    /** JPEG do registro, ou null se o arquivo sumiu. */
    fun lerFoto(registro: RegistroPendente): ByteArray? =
        File(pastaFotos, registro.fotoArquivo).takeIf { it.exists() }?.readBytes()

    fun contar(): Int = listar().size

    private fun salvarLista(lista: List<RegistroPendente>) {
        val array = JSONArray()
        lista.forEach { r ->
            array.put(JSONObject().apply {
                put("id", r.id)
                put("tipo_registro", r.tipoRegistro)
                put("latitude", r.latitude)
                put("longitude", r.longitude)
                put("foto_arquivo", r.fotoArquivo)
                put("capturado_em", r.capturadoEm)
            })
        }
        prefs.edit().putString("fila", array.toString()).apply()
    }

    // ---------------------------------------------------- última situação conhecida

    /** Guarda o próximo tipo dado pelo servidor; marca que já houve um status online. */
    fun salvarUltimoTipoConhecido(tipo: String?) {
        prefs.edit().putString("ultimo_tipo", tipo).putBoolean("ja_sincronizou", true).apply()
    }

    fun jaSincronizouAlgumaVez(): Boolean = prefs.getBoolean("ja_sincronizou", false)

    /** Guarda os registros confirmados de hoje, com a data, para valerem só no mesmo dia. */
    fun salvarRegistrosHoje(registros: List<RegistroHoje>) {
        val array = JSONArray()
        registros.forEach { r ->
            array.put(JSONObject().put("tipo", r.tipo).put("label", r.label).put("hora", r.hora))
        }
        prefs.edit()
            .putString("registros_hoje", array.toString())
            .putString("registros_hoje_data", LocalDate.now().toString())
            .apply()
    }

    /** Registros confirmados de hoje; vazia se o cache é de outro dia ou não existe. */
    fun registrosHojeCache(): List<RegistroHoje> {
        if (prefs.getString("registros_hoje_data", null) != LocalDate.now().toString()) return emptyList()
        val array = runCatching { JSONArray(prefs.getString("registros_hoje", "[]")) }.getOrNull()
            ?: return emptyList()
        return (0 until array.length()).map { i ->
            val o = array.getJSONObject(i)
            RegistroHoje(o.optString("tipo"), o.optString("label"), o.optString("hora"))
        }
    }

    /** Guarda o que o servidor disse sobre a assinatura do ponto. */
    fun salvarInfoAssinatura(
        mostrarBotao: Boolean,
        jaAssinou: Boolean,
        mesNome: String,
        mesRef: String,
        dataAlvo: String,
        estagiarioId: String,
    ) {
        prefs.edit()
            .putBoolean("assin_mostrar_botao", mostrarBotao)
            .putBoolean("assin_ja_assinou", jaAssinou)
            .putString("assin_mes_nome", mesNome)
            .putString("assin_mes_referencia", mesRef)
            .putString("assin_data_alvo", dataAlvo)
            .putString("assin_estagiario_id", estagiarioId)
            .apply()
    }

    fun assinMostrarBotao(): Boolean = prefs.getBoolean("assin_mostrar_botao", false)
    fun assinJaAssinou(): Boolean = prefs.getBoolean("assin_ja_assinou", false)
    fun assinMesNome(): String = prefs.getString("assin_mes_nome", "") ?: ""
    fun assinMesReferencia(): String = prefs.getString("assin_mes_referencia", "") ?: ""
    fun assinDataAlvo(): String = prefs.getString("assin_data_alvo", "") ?: ""
    fun assinEstagiarioId(): String = prefs.getString("assin_estagiario_id", "") ?: ""
}
