/*
 * Stores the device's face list as one JSON string in CofreSeguro under a single key, reads it
 * back, and picks which stored person a new embedding matches. salvar writes each person's fields,
 * with every embedding as an array of numbers. carregar parses that string through deJson using
 * the "pessoas" field. reconhecer scores the query against each person who has a face, keeping the
 * best and second-best scores.
 */
package com.ixnobex.pontoapp

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/** Cofre dos rostos-números neste aparelho (embeddings + nomes + tipo). */
class FacesAparelho(context: Context) {

    private val cofre = CofreSeguro(context)

    fun salvar(lista: ListaFacesAparelho) {
        val json = JSONObject().apply {
            put("aparelho_de_gestor", lista.aparelhoDeGestor)
            put("trava_recomecar", lista.travaRecomecar)
            put("atualizado_em", System.currentTimeMillis())
            put("pessoas", JSONArray().apply {
                lista.pessoas.forEach { p ->
                    put(JSONObject().apply {
                        put("id", p.id)
                        put("nome", p.nome)
                        put("primeiro_nome", p.primeiroNome)
                        put("tipo", p.tipo)
                        put("origem", p.origem)
                        put("embeddings", JSONArray().apply {
                            p.embeddings.forEach { v ->
                                put(JSONArray().apply { for (x in v) put(x.toDouble()) })
                            }
                        })
                    })
                }
            })
        }
        cofre.gravar(CHAVE, json.toString())
    }

    fun carregar(): ListaFacesAparelho? {
        val crua = cofre.ler(CHAVE) ?: return null
        // Any parse failure returns null instead of throwing. This reads the "pessoas" key that
        // salvar writes, not deJson's default "estagiarios".
        return runCatching { deJson(JSONObject(crua), campoLista = "pessoas") }.getOrNull()
    }

    fun limpar() {
        cofre.gravar(CHAVE, null)
    }

    /** Decide QUEM é o rosto contra a lista: maior similaridade, com limiar e margem sobre a segunda. */
    fun reconhecer(lista: ListaFacesAparelho, rosto: FloatArray): Reconhecimento {
        var melhor: PessoaFacial? = null
        // Scores start at -1, the lowest cosine value. With only one person who has a face,
        // segundaNota stays -1, so the margin is, for example, 0.70 − (−1) = 1.70 and always
        // passes.
        var melhorNota = -1f
        var segundaNota = -1f
        for (p in lista.pessoas) {
            if (!p.temRosto) continue
            // A person's score is their best match across all of their stored photos.
            val nota = p.embeddings.maxOf { FaceEmbedder.similaridade(it, rosto) } // compara com todas as fotos da pessoa
            // A score equal to the current best goes to the else branch and becomes the second
            // score, so a tie gives a margin of 0 and is rejected.
            if (nota > melhorNota) {
                segundaNota = melhorNota
                melhorNota = nota
                melhor = p
            } else if (nota > segundaNota) {
                segundaNota = nota
            }
        }
        // Example: best 0.75 and second 0.70 give a margin of 0.05, below MARGEM, so it is
        // rejected. Both scores are still returned.
        val aceito = melhor != null && melhorNota >= LIMIAR && (melhorNota - segundaNota) >= MARGEM
        return Reconhecimento(if (aceito) melhor else null, melhorNota, segundaNota)
    }

    companion object {
        private const val CHAVE = "faces_aparelho_json"
        /** Limiares do reconhecimento. */
        const val LIMIAR = 0.62f
        const val MARGEM = 0.08f

        /** JSON -> lista. Lê a chave `campoLista` ("pessoas" no cache local; "estagiarios" por padrão). */
        fun deJson(json: JSONObject, campoLista: String = "estagiarios"): ListaFacesAparelho {
            // A missing list gives an empty person list.
            val array = json.optJSONArray(campoLista) ?: JSONArray()
            val pessoas = (0 until array.length()).map { i ->
                val o = array.getJSONObject(i)
                val embs = o.optJSONArray("embeddings") ?: JSONArray()
                val listaEmbs = (0 until embs.length()).mapNotNull { j ->
                    val vetor = embs.optJSONArray(j) ?: return@mapNotNull null
                    // Vectors whose length differs from DIMENSAO are dropped silently, so a person
                    // can end up with no embeddings.
                    if (vetor.length() != FaceEmbedder.DIMENSAO) return@mapNotNull null // pula vetor incompatível
                    FloatArray(vetor.length()) { k -> vetor.getDouble(k).toFloat() }
                }
                val nome = o.optString("nome")
                // A missing id becomes an empty string. primeiroNome defaults to the text before
                // the first space in nome.
                PessoaFacial(
                    id = o.opt("id")?.toString() ?: "",
                    nome = nome,
                    primeiroNome = o.optString("primeiro_nome", nome.substringBefore(' ')),
                    tipo = o.optString("tipo", "CIEE"),
                    origem = o.optString("origem", "gestor"),
                    embeddings = listaEmbs,
                )
            }
            return ListaFacesAparelho(
                aparelhoDeGestor = json.optBoolean("aparelho_de_gestor", false),
                travaRecomecar = json.optBoolean("trava_recomecar", false),
                pessoas = pessoas,
            )
        }
    }
}
