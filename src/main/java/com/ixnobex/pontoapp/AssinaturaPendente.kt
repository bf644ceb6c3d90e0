/*
 * Holds one signature record: its ids, date, month, photo file and hash.
 */
package com.ixnobex.pontoapp

data class AssinaturaPendente(val id: String, val estagiarioId: String, val data: String, val mesReferencia: String, val fotoArquivo: String, val hash: String)
