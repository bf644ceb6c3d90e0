package com.ixnobex.pontoapp

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.ixnobex.pontoapp.databinding.ActivityVincularGestorBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Vincula este celular a um gestor, usando o usuário e a senha do gestor.
 *
 * O celular envia seu próprio identificador (um token oculto) e uma descrição
 * do aparelho; em caso de sucesso o servidor devolve o nome do gestor e,
 * se houver, o segredo do ponto facial, que fica salvo pelo DispositivoFacial.
 */
class VincularGestorActivity : AppCompatActivity() {

    private lateinit var binding: ActivityVincularGestorBinding
    private lateinit var api: ApiClient
    private lateinit var gestorDevice: GestorDeviceManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVincularGestorBinding.inflate(layoutInflater)
        setContentView(binding.root)
        api = ApiClient(this)
        gestorDevice = GestorDeviceManager(this)

        val jaVinc = gestorDevice.nomeGestorSalvo()
        if (jaVinc != null) {
            mostrarMsg(
                "✅ Este celular já está vinculado ao gestor $jaVinc. " +
                    "Vincular de novo troca para a conta digitada abaixo.",
                sucesso = true
            )
        }

        binding.btnVincularGestor.setOnClickListener { vincular() }

        binding.btnVoltarVincular.setOnClickListener { finish() }
    }

    private fun vincular() {
        // The username is trimmed but the password is not, so spaces inside or around the password
        // are sent as typed.
        val usuario = binding.editUsuarioGestor.text?.toString()?.trim().orEmpty()
        val senha = binding.editSenhaGestor.text?.toString().orEmpty()

        // This check runs after the trim, so a username of only spaces is rejected here.
        if (usuario.isEmpty() || senha.isEmpty()) {
            mostrarMsg("Preencha usuário e senha.", sucesso = false)
            return
        }

        mostrarCarregando(true)

        // Reaproveita o identificador deste aparelho ou cria um novo.
        val token = gestorDevice.obterOuCriarToken()
        val detalhes = descreverAparelho()

        lifecycleScope.launch {
            val resultado = api.vincularCelularGestor(usuario, senha, token, detalhes)
            // Loading is turned off before the result is checked, so the button comes back after
            // both success and failure.
            mostrarCarregando(false)

            resultado.onSuccess { vinculo ->
                gestorDevice.salvarVinculo(vinculo.nomeGestor)

                // Without a secret, the cached faces are kept and the message is shown in the
                // error color.
                if (vinculo.segredo != null) {
                    // Guarda o segredo do dispositivo.
                    DispositivoFacial(this@VincularGestorActivity)
                        .salvarSegredo(vinculo.segredo)
                    // Descarta o cache antigo de rostos do aparelho.
                    FacesAparelho(this@VincularGestorActivity).limpar()
                    mostrarMsg(
                        "✅ Celular vinculado com sucesso a ${vinculo.nomeGestor}! " +
                            "Os beneficiários com rosto cadastrado já podem bater ponto " +
                            "por aqui.",
                        sucesso = true
                    )
                } else {
                    mostrarMsg(
                        "⚠️ Vinculado a ${vinculo.nomeGestor}, mas o servidor não " +
                            "devolveu a chave do ponto facial. Confira se o " +
                            "vincular_gestor_facial.php foi enviado ao servidor.",
                        sucesso = false
                    )
                }
                binding.editSenhaGestor.setText("")   // não deixa a senha na tela
            }.onFailure { e ->
                mostrarMsg("❌ ${e.message ?: "Erro ao vincular."}", sucesso = false)
            }
        }
    }

    /** Descrição curta do aparelho (só informativo). */
    private fun descreverAparelho(): String {
        val modelo = Build.MODEL ?: "Android"
        val marca = Build.MANUFACTURER ?: ""
        // Day comes first and hours use a 24-hour clock, in the device's time zone.
        val dt = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale("pt", "BR"))
            .format(Date())
        return "$marca $modelo (app) • vinculado em $dt"
    }

    private fun mostrarCarregando(v: Boolean) {
        binding.progressVincular.visibility = if (v) View.VISIBLE else View.GONE
        // Disabling the button while the request runs stops a second tap from starting another
        // link request with the same token.
        binding.btnVincularGestor.isEnabled = !v
    }

    private fun mostrarMsg(texto: String, sucesso: Boolean) {
        binding.textMsgVincular.text = texto
        // This getColor overload needs API 23 or later.
        binding.textMsgVincular.setTextColor(
            resources.getColor(
                if (sucesso) R.color.purple_700 else R.color.red_error, theme
            )
        )
        binding.textMsgVincular.visibility = View.VISIBLE
    }
}
