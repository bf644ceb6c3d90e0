package com.ixnobex.pontoapp

import android.content.Context
import android.content.SharedPreferences
import java.io.File
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * Fila de assinaturas que ainda não foram enviadas.
 *
 * Ao assinar: [adicionar] grava a foto nos arquivos internos do app e registra o metadado em
 * SharedPreferences separadas por [dono].
 *
 * [listar] retorna as assinaturas pendentes; [remover] tira uma da fila e apaga sua foto.
 */
class FilaAssinaturaManager(context: Context, private val dono: String = "") {

    /** Nome das SharedPreferences: ponto_fila_assinatura_DONO, ou ponto_fila_assinatura sem dono. */
    private val chavePrefs: String =
        if (dono.isBlank()) "ponto_fila_assinatura" else "ponto_fila_assinatura_$dono"

    /**
     * Keeps the application context rather than the caller's context, so no Activity is retained.
     */
    private val appContext = context.applicationContext
    private val prefs: SharedPreferences = context.getSharedPreferences(chavePrefs, Context.MODE_PRIVATE)
    /**
     * The photo folder is shared by every dono, and UUID file names keep entries from colliding.
     */
    private val pastaFotos = File(context.filesDir, "assinaturas_pendentes").apply { mkdirs() }

    // -------------------------------------------------------------------------
    // Gravar e consultar
    // -------------------------------------------------------------------------

    /**
     * Enfileira uma assinatura pendente e retorna o registro criado.
     * A foto é gravada em arquivo antes de registrar os metadados. [fotoBytes] é o JPEG da foto.
     */
    fun adicionar(
        estagiarioId: String,
        data: String,
        mesReferencia: String,
        hash: String,
        fotoBytes: ByteArray,
    ): AssinaturaPendente {
        DonosFila.registrar(appContext, dono)
        val id = UUID.randomUUID().toString()
        // The photo is written before the metadata. If the process dies in between, an unlisted
        // file is left behind instead of an entry with no photo.
        File(pastaFotos, "$id.jpg").writeBytes(fotoBytes)
        val assinatura = AssinaturaPendente(
            id = id,
            estagiarioId = estagiarioId,
            data = data,
            mesReferencia = mesReferencia,
            fotoArquivo = "$id.jpg",
            hash = hash,
        )
        // Every add reads, extends and rewrites the whole list.
        val lista = listar().toMutableList()
        lista.add(assinatura)
        salvarLista(lista)
        return assinatura
    }

    /** Retorna todas as assinaturas pendentes (vazia se a fila nunca foi usada ou estiver ilegível). */
    fun listar(): List<AssinaturaPendente> {
        val json = prefs.getString("fila", null) ?: return emptyList()
        return try {
            val array = JSONArray(json)
            (0 until array.length()).map { i ->
                array.getJSONObject(i).let { o ->
                    AssinaturaPendente(
                        id = o.getString("id"),
                        estagiarioId = o.getString("estagiario_id"),
                        data = o.getString("data"),
                        mesReferencia = o.getString("mes_referencia"),
                        fotoArquivo = o.getString("foto_arquivo"),
                        hash = o.getString("hash"),
                    )
                }
            }
        } catch (e: Exception) {
            // One malformed entry hides the whole queue. The next adicionar or remover then
            // overwrites the stored JSON with only the new list.
            emptyList()
        }
    }

    /**
     * Remove a assinatura da fila e apaga o arquivo de foto correspondente.
     */
    fun remover(id: String) {
        salvarLista(listar().filterNot { it.id == id })
        // The file name comes from the id, matching the "$id.jpg" name used in adicionar. An
        // unknown id leaves the list unchanged, and delete simply returns false.
        File(pastaFotos, "$id.jpg").delete()
    }

    /**
     * Lê o conteúdo do arquivo JPEG de uma assinatura pendente.
     * Retorna null se o arquivo não existir.
     */
    fun lerFoto(registro: AssinaturaPendente): ByteArray? {
        val arquivo = File(pastaFotos, registro.fotoArquivo)
        return if (arquivo.exists()) arquivo.readBytes() else null
    }

    /** Quantas assinaturas aguardam envio. */
    fun contar(): Int = listar().size

    // -------------------------------------------------------------------------
    // Uso interno
    // -------------------------------------------------------------------------

    private fun salvarLista(lista: List<AssinaturaPendente>) {
        val array = JSONArray()
        lista.forEach { a ->
            array.put(
                JSONObject().apply {
                    put("id", a.id)
                    put("estagiario_id", a.estagiarioId)
                    put("data", a.data)
                    put("mes_referencia", a.mesReferencia)
                    put("foto_arquivo", a.fotoArquivo)
                    put("hash", a.hash)
                }
            )
        }
        // apply() updates memory at once, so the next listar sees the change, but the write to
        // disk happens asynchronously.
        prefs.edit().putString("fila", array.toString()).apply()
    }
}
