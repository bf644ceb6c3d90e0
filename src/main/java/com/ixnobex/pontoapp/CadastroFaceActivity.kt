/*
 * Runs a step-by-step face enrollment screen in two modes: manager mode (credentials, beneficiary
 * list, consent, camera) and personal mode (credentials, consent, camera). The current step is
 * held in `etapa`, and only mostrarEtapa changes it; it shows one panel at a time, and voltar
 * walks the steps backwards. After the credentials, manager mode fetches the beneficiaries and
 * personal mode logs in. CapturaFacial then reports through the Ouvinte callbacks, and onConcluido
 * checks the samples against each other and uploads them with a Base64 JPEG. The typed user and
 * password stay in fields across the steps because the save calls send them again, and `enviando`
 * locks navigation while an upload runs.
 */
package com.ixnobex.pontoapp

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import android.widget.ArrayAdapter
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.ixnobex.pontoapp.databinding.ActivityCadastroFaceBinding
import java.io.ByteArrayOutputStream
import java.io.IOException
import kotlin.math.min
import kotlinx.coroutines.launch

/**
 * Cadastra o rosto de uma pessoa, em dois modos:
 *  - modo "pessoal": a própria pessoa se cadastra (usa a conta dela, credenciais digitadas aqui)
 *  - modo "gestor":  o gestor loga e escolhe um beneficiário para cadastrar o rosto dele
 */
class CadastroFaceActivity : AppCompatActivity(), CapturaFacial.Ouvinte {

    /**
     * Manager mode uses the steps in the order CREDENCIAIS, LISTA, TERMO, CAMERA; personal mode
     * never enters LISTA.
     */
    private enum class Etapa { CREDENCIAIS, LISTA, TERMO, CAMERA }

    private lateinit var binding: ActivityCadastroFaceBinding
    private lateinit var api: ApiClient
    private lateinit var dispositivo: DispositivoFacial
    /**
     * Null until the camera is first opened; after that the same instance is paused and restarted,
     * and it is released in onDestroy.
     */
    private var captura: CapturaFacial? = null

    private var modo: String = MODO_GESTOR
    private var etapa = Etapa.CREDENCIAIS
    private var usuario = ""
    private var senha = ""      // mantida só em memória durante o cadastro; nunca persistida
    private var beneficiarios: List<BeneficiarioCadastro> = emptyList()
    /**
     * The rows shown in the list are built from this filtered list, so list positions index into
     * it and not into `beneficiarios`.
     */
    private var filtrados: List<BeneficiarioCadastro> = emptyList()
    /**
     * Set only by escolherBeneficiario in manager mode; the manager upload does nothing when it is
     * still null.
     */
    private var escolhido: BeneficiarioCadastro? = null
    /**
     * True from the start of an upload until terminarEnvio; while it is true, voltar returns early
     * and onStatus ignores capture status text.
     */
    private var enviando = false

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, as the
     * Activity Result API requires; on grant it goes straight to abrirCamera.
     */
    private val permissaoCameraLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { concedida ->
            if (concedida) abrirCamera()
            else mostrarMsg("Permissão de câmera negada.", false)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCadastroFaceBinding.inflate(layoutInflater)
        setContentView(binding.root)

        api = ApiClient(this, "cadastro")
        dispositivo = DispositivoFacial(this)

        // Only a missing extra falls back to manager mode; any value other than MODO_GESTOR is
        // handled as personal mode, because every check compares against MODO_GESTOR.
        modo = intent.getStringExtra(EXTRA_MODO) ?: MODO_GESTOR

        if (modo == MODO_GESTOR) {
            binding.textTituloCadastro.text = "👥 Cadastrar rostos"
            binding.textExplicacaoCredenciais.text =
                "Entre com o SEU login de gestor (o mesmo do site). Você vai escolher o beneficiário e cadastrar o rosto dele."
            binding.layoutUsuarioCadastro.hint = "Usuário, email ou nome completo (gestor)"
        } else {
            binding.textTituloCadastro.text = "🙋 Cadastrar meu rosto"
            binding.textExplicacaoCredenciais.text =
                "Use este celular (o seu) para bater o ponto pelo rosto. Entre com seu email e senha do ponto — é a única vez que eles serão pedidos."
            binding.layoutUsuarioCadastro.hint = "Email"
        }

        binding.textTermo.text = TERMO_BIOMETRIA
        // The capture button follows the consent checkbox; mostrarEtapa clears both whenever TERMO
        // is entered.
        binding.checkTermo.setOnCheckedChangeListener { _, marcado ->
            binding.btnIniciarCaptura.isEnabled = marcado
        }

        binding.btnContinuarCadastro.setOnClickListener { continuar() }
        binding.btnIniciarCaptura.setOnClickListener { solicitarCamera() }
        binding.btnVoltarCadastro.setOnClickListener { voltar() }

        // The position is looked up in `filtrados`, and getOrNull ignores a position that is no
        // longer in the list.
        binding.listaBeneficiarios.setOnItemClickListener { _, _, pos, _ ->
            filtrados.getOrNull(pos)?.let { escolherBeneficiario(it) }
        }
        binding.editBuscaBeneficiario.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, st: Int, c: Int, a: Int) {}
            override fun onTextChanged(s: CharSequence?, st: Int, b: Int, c: Int) {}
            // Each edit of the search box rebuilds the filtered list and the adapter.
            override fun afterTextChanged(s: Editable?) = preencherLista()
        })

        mostrarEtapa(Etapa.CREDENCIAIS)
    }

    override fun onDestroy() {
        super.onDestroy()
        captura?.encerrar()
        captura = null
        // Clearing the field leaves no password in this activity after it is destroyed.
        senha = ""          // descarta a senha da memória
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() = voltar()

    private fun mostrarEtapa(nova: Etapa) {
        etapa = nova
        binding.etapaCredenciais.visibility = if (nova == Etapa.CREDENCIAIS) View.VISIBLE else View.GONE
        binding.etapaLista.visibility = if (nova == Etapa.LISTA) View.VISIBLE else View.GONE
        binding.etapaTermo.visibility = if (nova == Etapa.TERMO) View.VISIBLE else View.GONE
        binding.etapaCamera.visibility = if (nova == Etapa.CAMERA) View.VISIBLE else View.GONE
        // The camera is paused whenever any other panel is shown, so it does not keep running
        // behind it.
        if (nova != Etapa.CAMERA) {
            // pausa a câmera ao sair da etapa dela
            captura?.pausar()
        }
        if (nova == Etapa.TERMO) {
            // Consent has to be given again on every entry to TERMO, including after going back
            // from the camera.
            binding.checkTermo.isChecked = false
            binding.btnIniciarCaptura.isEnabled = false
        }
    }

    private fun voltar() {
        // While an upload runs, both the system back action and the back button are ignored.
        if (enviando) return
        binding.textMsgCadastro.visibility = View.GONE
        when (etapa) {
            Etapa.CAMERA -> mostrarEtapa(Etapa.TERMO)
            // Personal mode has no list step, so going back from the term returns to the
            // credentials.
            Etapa.TERMO -> mostrarEtapa(if (modo == MODO_GESTOR) Etapa.LISTA else Etapa.CREDENCIAIS)
            Etapa.LISTA -> mostrarEtapa(Etapa.CREDENCIAIS)
            Etapa.CREDENCIAIS -> finish()
        }
    }

    // ---------------- Etapa 1: credenciais ----------------

    private fun continuar() {
        // The user name is trimmed but the password is not, so spaces typed in the password are
        // kept.
        usuario = binding.editUsuarioCadastro.text?.toString()?.trim().orEmpty()
        senha = binding.editSenhaCadastro.text?.toString().orEmpty()
        if (usuario.isEmpty() || senha.isEmpty()) {
            mostrarMsg("Preencha os dois campos.", false)
            return
        }
        carregando(true)
        // The coroutine runs in lifecycleScope, so it is cancelled if the activity is destroyed
        // mid-request.
        lifecycleScope.launch {
            if (modo == MODO_GESTOR) {
                // On success the result is destructured into the manager's name and the
                // beneficiary list.
                api.listarBeneficiariosGestor(usuario, senha)
                    .onSuccess { (nome, lista) ->
                        carregando(false)
                        beneficiarios = lista
                        // Counts the beneficiaries who already have a face; for example, 3 of 10
                        // shows "3 de 10".
                        val cheios = lista.count { it.temRosto }
                        binding.textGestorLogado.text =
                            "Gestor: $nome • $cheios de ${lista.size} com rosto cadastrado.\nToque em um nome para cadastrar."
                        preencherLista()
                        binding.textMsgCadastro.visibility = View.GONE
                        mostrarEtapa(Etapa.LISTA)
                    }
                    .onFailure { carregando(false); mostrarMsg(mensagemDeErro(it), false) }
            } else {
                api.login(usuario, senha)
                    .onSuccess { carregando(false); binding.textMsgCadastro.visibility = View.GONE; mostrarEtapa(Etapa.TERMO) }
                    .onFailure {
                        carregando(false)
                        // PrecisaFotoException gets its own message telling the person that their
                        // manager must enroll them, instead of the generic error text.
                        if (it is PrecisaFotoException) {
                            mostrarMsg("Beneficiários do Recomeçar batem o ponto no celular do gestor. Peça para o seu gestor cadastrar o seu rosto no celular dele.", false)
                        } else mostrarMsg(mensagemDeErro(it), false)
                    }
            }
        }
    }

    // ---------------- Etapa 2: seleção de beneficiário (gestor) ----------------

    private fun preencherLista() {
        val q = binding.editBuscaBeneficiario.text?.toString()?.trim().orEmpty()
        // An empty query keeps every beneficiary; otherwise it matches a case-insensitive
        // substring of the name, so "ana" matches "Mariana".
        filtrados = beneficiarios.filter {
            q.isEmpty() || it.nome.contains(q, ignoreCase = true)
        }
        // Each row is a marker (✅ has a face, ⭕ has none) followed by the name and type, in the
        // same order as `filtrados`.
        val itens = filtrados.map { (if (it.temRosto) "✅ " else "⭕ ") + it.nome + "  •  " + it.tipo }
        binding.listaBeneficiarios.adapter =
            ArrayAdapter(this, android.R.layout.simple_list_item_1, itens)
    }

    private fun escolherBeneficiario(b: BeneficiarioCadastro) {
        // Shared by both paths below, so the beneficiary is stored and the term shown only after
        // the choice is confirmed.
        fun seguir() {
            escolhido = b
            // Only the first word of the name is shown, so "Maria Clara Silva" becomes "Rosto de
            // Maria".
            binding.textTituloCadastro.text = "Rosto de ${b.nome.substringBefore(' ')}"
            mostrarEtapa(Etapa.TERMO)
        }
        // A beneficiary who already has a face needs confirmation, because enrolling again
        // replaces the old face; Cancelar leaves the list unchanged.
        if (b.temRosto) {
            AlertDialog.Builder(this)
                .setTitle("Recadastrar rosto?")
                .setMessage("${b.nome} já tem rosto cadastrado. Cadastrar de novo substitui o anterior.")
                .setPositiveButton("Recadastrar") { _, _ -> seguir() }
                .setNegativeButton("Cancelar", null)
                .show()
        } else seguir()
    }

    // ---------------- Etapa 3: câmera de cadastro ----------------

    private fun solicitarCamera() {
        val tem = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
        // When the permission is missing, the launcher asks for it, and its callback opens the
        // camera or shows the denial message.
        if (tem) abrirCamera() else permissaoCameraLauncher.launch(Manifest.permission.CAMERA)
    }

    private fun abrirCamera() {
        binding.textMsgCadastro.visibility = View.GONE
        mostrarEtapa(Etapa.CAMERA)
        val atual = captura
        // The capture is built once with AMOSTRAS_CADASTRO samples and started; later openings
        // reuse it through reiniciar.
        if (atual == null) {
            captura = CapturaFacial(this, binding.previewCadastro, AMOSTRAS_CADASTRO, this).also { it.iniciar() }
        } else atual.reiniciar()
    }

    // ---------------- Callbacks da captura ----------------

    override fun onStatus(texto: String) {
        // Keeps capture status text from overwriting "Enviando…" during an upload.
        if (enviando) return
        binding.textStatusCadastro.text = texto
    }

    override fun onErroCamera(mensagem: String) {
        binding.textStatusCadastro.text = mensagem
    }

    override fun onConcluido(embeddings: List<FloatArray>, fotoCompleta: Bitmap) {
        // Amostras muito diferentes entre si -> captura instável.
        var menor = 1f
        for (i in embeddings.indices)
            for (j in i + 1 until embeddings.size)
                menor = min(menor, FaceEmbedder.similaridade(embeddings[i], embeddings[j]))
        // For example, pair similarities 0.8, 0.7 and 0.5 give 0.5, which is below 0.55, so
        // nothing is sent and the capture restarts.
        if (menor < CONSISTENCIA_MINIMA) {
            binding.textStatusCadastro.text = "Captura instável — procure um lugar bem iluminado e tente de novo"
            // The restart waits 3 seconds and happens only if the user is still on the camera
            // step.
            binding.root.postDelayed({ if (etapa == Etapa.CAMERA) captura?.reiniciar() }, 3000)
            return
        }
        // Set before the coroutine starts, so back navigation and status updates are blocked at
        // once.
        enviando = true
        binding.textStatusCadastro.text = "Enviando…"
        carregando(true)
        // Encoded before the coroutine, so the bitmap is used right away on the main thread.
        val fotoBase64 = fotoParaBase64(fotoCompleta)

        lifecycleScope.launch {
            if (modo == MODO_GESTOR) {
                val alvo = escolhido ?: return@launch
                api.salvarFaceGestor(usuario, senha, alvo.id, embeddings, fotoBase64)
                    .onSuccess { nome ->
                        // atualiza o cache de rostos do aparelho
                        atualizarListaDoAparelho()
                        // reflete imediatamente na lista local (sem nova ida à rede)
                        beneficiarios = beneficiarios.map { if (it.id == alvo.id) it.copy(temRosto = true) else it }
                        // Marks the enrolled beneficiary locally with copy(temRosto = true) and
                        // redraws the list without a new request.
                        preencherLista()
                        terminarEnvio()
                        binding.textTituloCadastro.text = "👥 Cadastrar rostos"
                        mostrarEtapa(Etapa.LISTA)
                        // Falls back to the local name when the server returns a blank name.
                        mostrarMsg("✅ Rosto de ${nome.ifBlank { alvo.nome }} cadastrado! Já pode bater o ponto nos celulares vinculados a você.", true)
                    }
                    .onFailure { falhaEnvio(it) }
            } else {
                // Becomes an empty string if the system returns no ID.
                val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
                val info = Build.MANUFACTURER + " " + Build.MODEL + " (app, pessoal)"
                api.salvarFacePessoal(usuario, senha, androidId, info, embeddings, fotoBase64)
                    .onSuccess { dados ->
                        if (dados.segredo.isNotBlank()) dispositivo.salvarSegredo(dados.segredo)
                        dispositivo.salvarDonoPessoal(dados.estagiarioId)
                        atualizarListaDoAparelho()
                        terminarEnvio()
                        binding.textStatusCadastro.text = "✅ Pronto, ${dados.nome.substringBefore(' ')}!"
                        mostrarMsg("✅ Rosto cadastrado! A partir de agora é só olhar pra câmera para bater o ponto.", true)
                        // Closes the screen 2.5 seconds after success, so the message can be read.
                        binding.root.postDelayed({ finish() }, 2500)
                    }
                    .onFailure { falhaEnvio(it) }
            }
        }
    }

    private fun terminarEnvio() {
        enviando = false
        carregando(false)
    }

    /**
     * Clears the loading state and shows the error both in the camera status line and in the
     * message area.
     */
    private fun falhaEnvio(e: Throwable) {
        terminarEnvio()
        binding.textStatusCadastro.text = "❌ ${mensagemDeErro(e)}"
        mostrarMsg("${mensagemDeErro(e)} Toque em ← Voltar para tentar de novo.", false)
    }

    /** Se o aparelho tiver segredo guardado, atualiza o cache de reconhecimento. */
    private suspend fun atualizarListaDoAparelho() {
        // Without a stored secret the device cache is not refreshed.
        if (!dispositivo.temSegredo()) return
        // Uses a new ApiClient, not `api`; only success is handled, so a failed refresh is
        // silently ignored.
        val client = ApiClient(this)
        client.buscarFacesAparelho().onSuccess { dados ->
            FacesAparelho(this).salvar(dados)
        }
    }

    private fun fotoParaBase64(foto: Bitmap): String {
        // Wider photos are scaled down to keep their aspect ratio: 1920×1080 becomes 900×506
        // (506.25 truncated).
        val maxLargura = 900
        val reduzida = if (foto.width > maxLargura) {
            val alturaProp = maxLargura.toFloat() * foto.height / foto.width
            Bitmap.createScaledBitmap(foto, maxLargura, alturaProp.toInt(), true)
        } else foto
        val out = ByteArrayOutputStream()
        // JPEG at quality 85; NO_WRAP keeps line breaks out of the Base64 text.
        reduzida.compress(Bitmap.CompressFormat.JPEG, 85, out)
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }

    /**
     * Any IOException is reported as a missing connection; other errors show their own message or
     * a generic fallback.
     */
    private fun mensagemDeErro(e: Throwable): String = when (e) {
        is IOException -> "Sem internet. O cadastro do rosto precisa de conexão."
        else -> e.message ?: "Erro inesperado."
    }

    private fun carregando(on: Boolean) {
        binding.progressCadastro.visibility = if (on) View.VISIBLE else View.GONE
        // Disables Continuar while loading, so the credentials cannot be submitted twice.
        binding.btnContinuarCadastro.isEnabled = !on
    }

    private fun mostrarMsg(texto: String, sucesso: Boolean) {
        binding.textMsgCadastro.text = texto
        binding.textMsgCadastro.setTextColor(
            ContextCompat.getColor(this, if (sucesso) R.color.green_ok else R.color.red_error)
        )
        binding.textMsgCadastro.visibility = View.VISIBLE
    }

    companion object {
        const val EXTRA_MODO = "modo"
        const val MODO_PESSOAL = "pessoal"
        const val MODO_GESTOR = "gestor"

        /**
         * Number of face samples CapturaFacial collects before onConcluido is called.
         */
        private const val AMOSTRAS_CADASTRO = 5
        /** Similaridade mínima entre amostras; abaixo disto a captura é considerada instável. */
        private const val CONSISTENCIA_MINIMA = 0.55f

        /**
         * Consent text shown in the TERMO step; the capture button stays disabled until its
         * checkbox is ticked.
         */
        private const val TERMO_BIOMETRIA =
            "Termo de uso da biometria facial\n\n" +
            "Ao continuar, você autoriza o uso da imagem do seu rosto para gerar um código biométrico " +
            "(uma sequência de números, não a foto) usado exclusivamente para identificar você no " +
            "registro de ponto do programa (Recomeçar / CIEE).\n\n" +
            "• Onde fica: no servidor do sistema de ponto e, de forma criptografada, apenas nos celulares " +
            "autorizados a registrar o seu ponto.\n" +
            "• Para que serve: somente confirmar a sua identidade ao bater o ponto. Não é usado para " +
            "nenhuma outra finalidade.\n" +
            "• Uma foto de referência também é guardada, para conferência em caso de dúvida.\n" +
            "• Você pode pedir a exclusão desses dados à coordenação do programa a qualquer momento.\n\n" +
            "Dado pessoal sensível, tratado conforme a Lei Geral de Proteção de Dados (Lei 13.709/2018)."
    }
}
