/*
 * Logs a beneficiary in by comparing a face embedding from the camera with this device's list of
 * people, which is cached locally and refreshed from the server. onResume loads the cached list,
 * redraws the screen and starts a background refresh. atualizarTela then either shows a setup
 * notice or starts or restarts the camera. CapturaFacial reports back through onConcluido: a match
 * calls the login API and opens PontoActivity, while a miss schedules another attempt through the
 * shared novaTentativa runnable. The lista, entrando, tentativasFalhas and ultimaFoto fields carry
 * state between the camera callbacks, the coroutines and the manager authorization dialog.
 */
package com.ixnobex.pontoapp

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.ixnobex.pontoapp.databinding.ActivityFaceLoginBinding
import kotlinx.coroutines.launch
import java.io.IOException

/**
 * Login de beneficiário pelo rosto.
 *
 * A lista de rostos do aparelho vem do servidor e é comparada com a
 * câmera. Depois de falhas repetidas num celular compartilhado, o gestor
 * pode autorizar a entrada com usuário e senha.
 */
class FaceLoginActivity : AppCompatActivity(), CapturaFacial.Ouvinte {

    /**
     * Set in onCreate before any other method reads it.
     */
    private lateinit var binding: ActivityFaceLoginBinding
    private lateinit var api: ApiClient
    private lateinit var dispositivo: DispositivoFacial
    private lateinit var faces: FacesAparelho

    /**
     * Stays null until the camera permission is granted; iniciarCamera creates it only once, and
     * onDestroy ends it.
     */
    private var captura: CapturaFacial? = null
    /**
     * Null while the list is not loaded yet, or after the device link was discarded; atualizarTela
     * then shows the loading or setup notice.
     */
    private var lista: ListaFacesAparelho? = null
    /**
     * True while a login request is in flight; it keeps camera status text from overwriting the
     * greeting and blocks a restart of recognition.
     */
    private var entrando = false
    /**
     * Reset only in irParaPonto, so failures also add up across onResume calls; at 3 or more on a
     * shared device the manager button appears.
     */
    private var tentativasFalhas = 0
    /** Última foto capturada (versão completa), enviada junto à tela de ponto. */
    private var ultimaFoto: android.graphics.Bitmap? = null

    /** Códigos em que o celular perdeu (ou nunca teve) o segredo de vínculo. */
    companion object {
        /**
         * Checked both after the list refresh and after a failed login; any of these codes makes
         * the app drop the secret and the cached list.
         */
        private val CODIGOS_REVINCULAR = setOf(
            "assinatura_invalida", "aparelho_desconhecido", "sem_segredo",
        )
    }

    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult before
     * the activity is started. A denial only shows a message, and nothing asks again until
     * atualizarTela runs with no capture.
     */
    private val permissaoCameraLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { concedida ->
            if (concedida) iniciarCamera()
            else binding.textStatusFacial.text =
                "📷 Permita o uso da câmera para bater o ponto pelo rosto."
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFaceLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        api = ApiClient(this)
        dispositivo = DispositivoFacial(this)
        faces = FacesAparelho(this)

        // Segurança: toda volta a esta tela começa deslogada.
        SessaoAtual.limpar(this)

        // Both buttons open the same screen, and the mode extra picks the manager flow or the
        // personal flow.
        binding.btnCadastrarRostos.setOnClickListener {
            startActivity(
                Intent(this, CadastroFaceActivity::class.java)
                    .putExtra(CadastroFaceActivity.EXTRA_MODO, CadastroFaceActivity.MODO_GESTOR))
        }
        binding.btnMeuRosto.setOnClickListener {
            startActivity(
                Intent(this, CadastroFaceActivity::class.java)
                    .putExtra(CadastroFaceActivity.EXTRA_MODO, CadastroFaceActivity.MODO_PESSOAL))
        }
        binding.btnVincular.setOnClickListener {
            startActivity(Intent(this, VincularGestorActivity::class.java))
        }
        binding.btnAutorizacaoGestor.setOnClickListener { abrirAutorizacaoGestor() }
    }

    override fun onResume() {
        super.onResume()
        // Clears state left by a login that was interrupted or failed, so recognition can restart
        // when the user comes back.
        entrando = false
        binding.progressFacial.visibility = View.GONE
        // The cached list is shown at once, and the server copy replaces it later when
        // atualizarListaDoServidor succeeds.
        lista = faces.carregar()
        atualizarTela(aoVoltar = true)
        atualizarListaDoServidor()
    }

    override fun onPause() {
        super.onPause()
        // Cancels a pending retry so it cannot restart capture while the activity is paused.
        binding.root.removeCallbacks(novaTentativa)
        captura?.pausar()
    }

    override fun onDestroy() {
        super.onDestroy()
        captura?.encerrar()
        captura = null
    }

    private fun atualizarTela(aoVoltar: Boolean) {
        val l = lista
        // Counts only people who have a face registered; with no list it is 0.
        val qtd = l?.pessoas?.count { it.temRosto } ?: 0
        binding.textInfoAparelho.text = when {
            !dispositivo.temSegredo() -> ""
            l == null -> "Carregando…"
            l.aparelhoDeGestor -> "Celular compartilhado • $qtd pessoa(s) com rosto cadastrado"
            else -> "Celular pessoal"
        }

        // Checked in priority order, and null means ready to recognize. Example: a secret is
        // present and the list has 5 people, none with temRosto, so qtd is 0 and the "no face
        // registered" notice is shown.
        val aviso = when {
            !dispositivo.temSegredo() && dispositivo.ehCelularDeGestor() ->
                "Este celular foi vinculado antes da atualização do ponto facial.\n\n" +
                "O gestor precisa tocar em \"📱 Vincular (gestor)\" e vincular de novo — " +
                "só uma vez."
            !dispositivo.temSegredo() ->
                "Este celular ainda não está configurado para o ponto pelo rosto.\n\n" +
                "• Celular do gestor (compartilhado): o gestor toca em \"📱 Vincular (gestor)\" " +
                "e depois em \"👥 Cadastrar rostos\".\n\n" +
                "• Celular próprio: toque em \"🙋 Cadastrar meu rosto\" (pede seu email e senha " +
                "uma única vez)."
            l == null -> "Baixando a lista de rostos deste celular…\n\nSe demorar, confira a internet."
            qtd == 0 -> "Nenhum rosto cadastrado para este celular ainda.\n\nO gestor pode " +
                "cadastrar em \"👥 Cadastrar rostos\"."
            else -> null
        }

        // With a notice, the camera frame and the manager button are hidden and capture is paused
        // until a later call finds no notice.
        if (aviso != null) {
            binding.layoutSemConfiguracao.visibility = View.VISIBLE
            binding.textSemConfiguracao.text = aviso
            binding.molduraRosto.visibility = View.GONE
            binding.textStatusFacial.text = "Configuração pendente"
            binding.textDetalheFacial.visibility = View.GONE
            binding.btnAutorizacaoGestor.visibility = View.GONE
            captura?.pausar()
            return
        }

        // O aviso visível até aqui quer dizer que a câmera ficou pausada por ele.
        val pausadaPeloAviso = binding.layoutSemConfiguracao.visibility == View.VISIBLE
        binding.layoutSemConfiguracao.visibility = View.GONE
        binding.molduraRosto.visibility = View.VISIBLE
        // The first call creates the camera through the permission check. Later calls restart it
        // only on return or after a notice, and never during a login.
        if (captura == null) {
            garantirPermissaoECamera()
        } else if ((aoVoltar || pausadaPeloAviso) && !entrando) {
            // Volta a reconhecer quando o usuário retorna a esta tela ou quando a lista chega.
            reiniciarTentativa()
        }
    }

    /** Atualiza a lista em segundo plano. Se o servidor nos desconhecer
     *  de vez, descarta o segredo e pede para vincular de novo. */
    private fun atualizarListaDoServidor() {
        if (!dispositivo.temSegredo()) return
        // lifecycleScope runs on the main thread and is cancelled when the activity is destroyed,
        // so the UI updates inside it need no thread switch.
        lifecycleScope.launch {
            val r = api.buscarFacesAparelho()
            r.onSuccess {
                // Saved before it replaces the in-memory list, so the next onResume reads the
                // fresh copy from faces.carregar.
                faces.salvar(it)
                lista = it
                atualizarTela(aoVoltar = false)
            }
            // Failures whose code is not in CODIGOS_REVINCULAR, including network errors, leave
            // the cached list in place.
            val err = r.exceptionOrNull()
            if (err is ErroServidor && err.codigo in CODIGOS_REVINCULAR) {
                // O aparelho perdeu o vínculo: descarta o segredo e a lista
                // para pedir um novo vínculo.
                dispositivo.limparSegredo()
                faces.limpar()
                lista = null
                atualizarTela(aoVoltar = false)
            }
        }
    }

    private fun garantirPermissaoECamera() {
        val tem = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED
        if (tem) iniciarCamera() else permissaoCameraLauncher.launch(Manifest.permission.CAMERA)
    }

    private fun iniciarCamera() {
        // The guard keeps the permission callback and atualizarTela from creating a second
        // capture.
        if (captura != null) return
        // This activity is passed as the listener that receives onStatus, onErroCamera and
        // onConcluido.
        captura = CapturaFacial(this, binding.previewFacial, 1, this).also {
            it.iniciar()
        }
    }

    /**
     * Cancels any pending retry first, so a manual restart and a scheduled one cannot both fire.
     */
    private fun reiniciarTentativa() {
        binding.root.removeCallbacks(novaTentativa)
        binding.textDetalheFacial.visibility = View.GONE
        binding.progressFacial.visibility = View.GONE
        captura?.reiniciar()
    }

    /**
     * One shared instance is needed because removeCallbacks matches the exact Runnable object that
     * was posted.
     */
    private val novaTentativa = Runnable { reiniciarTentativa() }

    private fun agendarNovaTentativa(atrasoMs: Long = 3000) {
        // Only one retry is ever pending, and a later call replaces the earlier delay.
        binding.root.removeCallbacks(novaTentativa)
        binding.root.postDelayed(novaTentativa, atrasoMs)
    }

    // ----- Ouvinte da câmera -----

    override fun onStatus(texto: String) {
        // Ignored while entering, so "Olá, name" stays on screen during the login request.
        if (!entrando) binding.textStatusFacial.text = texto
    }

    override fun onErroCamera(mensagem: String) {
        binding.textStatusFacial.text = mensagem
    }

    override fun onConcluido(embeddings: List<FloatArray>, fotoCompleta: android.graphics.Bitmap) {
        // Without a list the capture result is dropped.
        val l = lista ?: return
        ultimaFoto = fotoCompleta
        val embedding = embeddings.first()
        // reconhecer gives the matched person (null when nobody matches) and the similarity sent
        // to the server.
        val resultado = faces.reconhecer(l, embedding)
        val pessoa = resultado.pessoa

        if (pessoa == null) {
            tentativasFalhas++
            binding.textStatusFacial.text = "❌ Rosto não reconhecido"
            binding.textDetalheFacial.text = "Tente de novo com o rosto bem iluminado, " +
                "sem boné ou óculos escuros. ($tentativasFalhas)"
            binding.textDetalheFacial.visibility = View.VISIBLE
            // Example: the third miss on a shared device shows the manager button, while a
            // personal device never shows it.
            if (tentativasFalhas >= 3 && l.aparelhoDeGestor) {
                binding.btnAutorizacaoGestor.visibility = View.VISIBLE
            }
            agendarNovaTentativa()
            return
        }

        // Reconhecido: entra direto com o login facial.
        entrar(pessoa, metodo = "facial", similaridade = resultado.similaridade)
    }

    // ----- Entrada / ponto -----

    private fun entrar(
        pessoa: PessoaFacial,
        metodo: String,
        similaridade: Float?,
        usuarioGestor: String? = null,
        senhaGestor: String? = null,
    ) {
        val l = lista
        // A "Recomeçar" person registered from a personal phone is refused when the list sets
        // travaRecomecar. entrando stays false here, and recognition restarts after 5 s.
        if (pessoa.tipo == "Recomeçar" &&
            pessoa.origem == "pessoal" &&
            l != null && l.travaRecomecar) {
            mostrarErro("${pessoa.primeiroNome}, beneficiários do Recomeçar batem o ponto no celular do gestor.")
            agendarNovaTentativa(5000)
            return
        }

        // Set before the request so camera callbacks and onResume logic leave the screen alone
        // until the result arrives.
        entrando = true
        binding.textStatusFacial.text = "Olá, ${pessoa.primeiroNome}! 👋"
        binding.textDetalheFacial.visibility = View.GONE
        binding.progressFacial.visibility = View.VISIBLE

        lifecycleScope.launch {
            // The similarity is null, and the manager credentials are filled, only for the
            // "gestor" method.
            val r = api.loginFacial(pessoa.id, metodo, similaridade, usuarioGestor, senhaGestor)
            // The server name is used unless it is blank; in that case the local name is used.
            r.onSuccess { res ->
                irParaPonto(
                    res.estagiarioId,
                    res.nome.takeIf { it.isNotBlank() } ?: pessoa.nome,
                    res.tipo,
                )
            }
            r.onFailure { err ->
                binding.progressFacial.visibility = View.GONE
                // Failure handling: a network error on facial login still goes on with local data;
                // a network error on manager login stays here and retries in 4 s; any other error
                // retries in 5 s.
                when {
                    // Sem rede no login automático: segue para a tela de
                    // ponto mesmo assim.
                    err is IOException && metodo == "facial" -> {
                        Toast.makeText(
                            this@FaceLoginActivity,
                            "📴 Sem internet — o ponto será enviado quando a conexão voltar.",
                            Toast.LENGTH_LONG,
                        ).show()
                        // Uses the locally cached id, name and type, because the server did not
                        // answer.
                        irParaPonto(pessoa.id, pessoa.nome, pessoa.tipo)
                    }
                    err is IOException -> {
                        entrando = false
                        mostrarErro("Sem internet. A autorização do gestor precisa de conexão.")
                        agendarNovaTentativa(4000)
                    }
                    else -> {
                        entrando = false
                        // Vínculo obsoleto: descarta o segredo para a tela
                        // mostrar o aviso de "vincular de novo".
                        if (err is ErroServidor && err.codigo in CODIGOS_REVINCULAR) {
                            // Same unlinking as in atualizarListaDoServidor; atualizarTela then
                            // shows the "link again" notice.
                            dispositivo.limparSegredo()
                            faces.limpar()
                            lista = null
                            atualizarTela(aoVoltar = false)
                        }
                        // Uses the exception message when there is one, otherwise a generic text.
                        mostrarErro(err.message ?: "Não foi possível entrar.")
                        // Atualiza a lista de rostos do servidor.
                        atualizarListaDoServidor()
                        // If the secret was just cleared above, the refresh returns at once, and
                        // the notice keeps the camera paused.
                        agendarNovaTentativa(5000)
                    }
                }
            }
        }
    }

    /**
     * Shared by every error path; it leaves the camera running and only changes the status text
     * and the detail text.
     */
    private fun mostrarErro(texto: String) {
        binding.textStatusFacial.text = "⚠️ Atenção"
        binding.textDetalheFacial.text = texto
        binding.textDetalheFacial.visibility = View.VISIBLE
    }

    private fun irParaPonto(estagiarioId: String, nome: String, tipo: String) {
        // The session is set before navigation, since onCreate here clears it on every return.
        SessaoAtual.definir(this, estagiarioId, nome, tipo)
        tentativasFalhas = 0
        val i = Intent(this, PontoActivity::class.java)
        // Envia o caminho da última foto capturada, se houver.
        salvarFotoParaPonto()?.let { i.putExtra(PontoActivity.EXTRA_FOTO_FACIAL, it) }
        startActivity(i)
        // Closing this screen takes it off the back stack, so going back from PontoActivity does
        // not land on a logged-in camera.
        finish()
    }

    /** Grava a última foto, reduzida a no máximo 900 px de largura, num
     *  arquivo da pasta de cache e devolve o caminho; null se falhar. */
    private fun salvarFotoParaPonto(): String? {
        val foto = ultimaFoto ?: return null
        return try {
            val maxLado = 900
            // Example: a 1280×960 photo becomes 900×675 (960×900/1280). Photos 900 px wide or
            // narrower are kept as they are.
            val pequena = if (foto.width > maxLado) {
                android.graphics.Bitmap.createScaledBitmap(
                    foto, maxLado, (foto.height.toFloat() * maxLado / foto.width).toInt(), true)
            } else foto
            val pasta = java.io.File(cacheDir, "camera").apply { mkdirs() }
            val arquivo = java.io.File(pasta, "reconhecimento_${System.currentTimeMillis()}.jpg")
            arquivo.outputStream().use { saida ->
                pequena.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, saida)
            }
            arquivo.absolutePath
        } catch (e: Exception) {
            // Any failure only loses the photo; irParaPonto still navigates.
            null
        }
    }

    // ----- Reconhecimento manual feito pelo gestor -----

    private fun abrirAutorizacaoGestor() {
        // Sorted by name, and the same sorted list feeds the spinner and the lookup by position.
        val pessoas = lista?.pessoas?.sortedBy { it.nome } ?: return
        if (pessoas.isEmpty()) return
        // Capture and any pending retry stop while the dialog is open; each way of closing it
        // starts recognition again.
        captura?.pausar()
        binding.root.removeCallbacks(novaTentativa)

        // 16 dp converted to pixels for the form padding.
        val pad = (16 * resources.displayMetrics.density).toInt()
        val form = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL
            setPadding(pad, pad / 2, pad, 0) }
        form.addView(TextView(this).apply { text = "Beneficiário:" })
        val spinner = Spinner(this)
        // Entries are built in the same order as pessoas, so selectedItemPosition indexes pessoas
        // directly.
        spinner.adapter = ArrayAdapter(
            this, android.R.layout.simple_spinner_dropdown_item, pessoas.map { "${it.nome} (${it.tipo})" },
        )
        form.addView(spinner)
        val usuario = EditText(this).apply { hint = "Usuário do gestor (login do site)" }
        val senha = EditText(this).apply {
            hint = "Senha do gestor"
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        form.addView(usuario)
        form.addView(senha)

        AlertDialog.Builder(this)
            .setTitle("🔑 Autorização do gestor")
            .setMessage("Use só quando o rosto não for reconhecido. Fica registrado quem autorizou.")
            .setView(form)
            .setPositiveButton("Autorizar") { _, _ ->
                val pessoa = pessoas[spinner.selectedItemPosition]
                // The username is trimmed but the password is not, so leading and trailing spaces
                // in the password are kept.
                val u = usuario.text.toString().trim()
                val s = senha.text.toString()
                // An empty field shows an error and restarts recognition after the default 3 s.
                if (u.isEmpty() || s.isEmpty()) {
                    mostrarErro("Preencha usuário e senha do gestor.")
                    agendarNovaTentativa()
                } else {
                    entrar(pessoa, metodo = "gestor", similaridade = null,
                           usuarioGestor = u, senhaGestor = s)
                }
            }
            .setNegativeButton("Cancelar") { _, _ -> reiniciarTentativa() }
            .setOnCancelListener { reiniciarTentativa() }
            .show()
    }
}
