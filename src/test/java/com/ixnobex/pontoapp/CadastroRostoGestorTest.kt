package com.ixnobex.pontoapp

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** J3: on a linked phone the manager registers a beneficiary's face, and the phone's face list gets it. */
@RunWith(PontoTestRunner::class)
class CadastroRostoGestorTest : ComCamera() {

    @Test
    fun gestorCadastraORostoDeUmBeneficiario() {
        vincularGestor()
        rostoNoServidor("1", 7)
        mostrarRosto(1)
        // The search picks the second of the list: the click goes to the filtered entry.
        val tela = cadastrarPeloGestor("LIMA") {
            assertEquals(listOf("✅ Ana Clara Souza  •  CIEE", "⭕ Bruno Lima Carvalho  •  Recomeçar"), itens(it))
            assertTrue(it.texto(R.id.textGestorLogado).startsWith("Gestor: Marta Ribeiro • 1 de 2 com rosto"))
        }.get()

        esperar("upload", 30000) { tela.texto(R.id.textMsgCadastro).startsWith("✅ Rosto de Bruno Lima Carvalho cadastrado!") }
        assertEquals(listOf("✅ Bruno Lima Carvalho  •  Recomeçar"), itens(tela))
        assertEquals(listOf("1", "2"), comRosto())
        val doAparelho = FacesAparelho(ctx).carregar()!!
        assertTrue(doAparelho.aparelhoDeGestor)
        assertEquals(5, doAparelho.pessoas.single { it.id == "2" }.embeddings.size)
    }
}
