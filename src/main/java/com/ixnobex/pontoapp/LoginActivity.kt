package com.ixnobex.pontoapp

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Base64
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.lifecycleScope
import com.ixnobex.pontoapp.databinding.ActivityLoginBinding
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import kotlinx.coroutines.launch

class LoginActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLoginBinding
    private lateinit var api: ApiClient
    private var credenciais: CredencialManager? = null

    // ── Foto de confirmação no login ──────────────────────────
    private var fotoLoginBase64: String? = null
    private var fotoLoginTempUri: Uri? = null
    private var aguardandoFotoLogin = false
    private val permissaoCameraLoginLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { concedida ->
            if (concedida) abrirCameraLogin()
            else mostrarErro("Permissão de câmera negada.")
        }
    private val cameraLoginLauncher =
        registerForActivityResult(ActivityResultContracts.TakePicture()) { sucesso ->
            val uri = fotoLoginTempUri
            if (sucesso && uri != null) processarFotoLogin(uri)
            else mostrarErro("Não foi possível capturar a foto.")
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        api = ApiClient(this)

        // ── Tudo que mexe nas credenciais guardadas no celular fica numa zona
        // protegida: qualquer falha aqui é ignorada e a tela segue sem login salvo.
        runCatching {
            credenciais = CredencialManager(this)

            // Se houver credenciais salvas, preenche os campos automaticamente
            val emailSalvo = credenciais?.emailSalvo()
            val senhaSalva = credenciais?.senhaSalva()
            if (emailSalvo != null && senhaSalva != null) {
                binding.editEmail.setText(emailSalvo)
                binding.editSenha.setText(senhaSalva)
            }

            // ── Autocompletar: abre a lista ao tocar/focar, sem precisar começar a digitar
            configurarAutocompleteEmail()
        }

        binding.btnEntrar.setOnClickListener { fazerLogin() }

        // Captura de foto de confirmação (só aparece se o servidor pedir)
        binding.btnTirarFotoLogin.setOnClickListener { solicitarPermissaoCameraLogin() }

        // ── Link para a tela de vínculo com o Gestor ──
        binding.btnVincularGestorLink.setOnClickListener {
            startActivity(Intent(this, VincularGestorActivity::class.java))
        }
    }

    /**
     * Faz o campo de e-mail sugerir automaticamente os e-mails lembrados.
     * - showDropDown() ao clicar e ao focar → a lista aparece sozinha, sem digitar.
     * - O filtro é desativado (threshold 0 + filtragem falsa), então não precisa
     *   começar a digitar para a lista esconder.
     * - Ao tocar numa sugestão, preenche também a senha daquele e-mail.
     */
    private fun configurarAutocompleteEmail() {
        val emails = credenciais?.listaEmails() ?: return
        if (emails.isEmpty()) return

        val adapter = adapterDeEmailsSemFiltro(emails)
        binding.editEmail.setAdapter(adapter)
        binding.editEmail.threshold = 0

        // Abre a lista ao tocar no campo
        binding.editEmail.setOnClickListener {
            binding.editEmail.showDropDown()
        }

        // Abre a lista ao focar no campo
        binding.editEmail.setOnFocusChangeListener { _, temFoco ->
            if (temFoco) binding.editEmail.showDropDown()
        }

        // Ao tocar num e-mail sugerido, preenche a senha correspondente
        binding.editEmail.setOnItemClickListener { _, _, posicao, _ ->
            val emailEscolhido = adapter.getItem(posicao) ?: return@setOnItemClickListener
            credenciais?.senhaPara(emailEscolhido)?.let { senha ->
                binding.editSenha.setText(senha)
            }
        }
    }

    /**
     * ArrayAdapter que ignora o texto digitado e sempre mostra a lista completa.
     * Isso torna a lista independente do filtro para aparecer.
     */
    private fun adapterDeEmailsSemFiltro(emails: List<String>): ArrayAdapter<String> {
        return object : ArrayAdapter<String>(
            this, android.R.layout.simple_dropdown_item_1line, emails
        ) {
            private val semFiltro = object : Filter() {
                override fun performFiltering(constraint: CharSequence?): FilterResults {
                    return FilterResults().apply { values = emails; count = emails.size }
                }
                override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                    notifyDataSetChanged()
                }
            }
            override fun getFilter(): Filter = semFiltro
        }
    }

    private fun fazerLogin() {
        val email = binding.editEmail.text?.toString()?.trim() ?: ""
        val senha = binding.editSenha.text?.toString() ?: ""

        if (email.isEmpty() || senha.isEmpty()) {
            mostrarErro("Preencha email e senha.")
            return
        }
        // Se o servidor pediu foto de confirmação, não deixa enviar sem tirar a foto
        if (aguardandoFotoLogin && fotoLoginBase64 == null) {
            mostrarErro("Tire a foto de confirmação antes de continuar.")
            return
        }

        mostrarCarregando(true)

        lifecycleScope.launch {
            val resultado = api.login(email, senha, fotoLoginBase64)
            resultado
                .onSuccess {
                    // Salva ou limpa as credenciais conforme o usuário escolheu
                    if (binding.checkSalvarSenha.isChecked) {
                        credenciais?.salvar(email, senha)
                    } else {
                        credenciais?.limpar()
                    }

                    // Vincula este celular ao colaborador usando o ANDROID_ID do aparelho.
                    val deviceId = Settings.Secure.getString(
                        contentResolver, Settings.Secure.ANDROID_ID
                    )
                    if (!deviceId.isNullOrBlank()) {
                        api.vincularDispositivo(deviceId)
                    }

                    // A tela de ponto abre para o dono da sessão que este login abriu.
                    api.buscarStatus().onSuccess { status ->
                        SessaoAtual.definir(this@LoginActivity, status.estagiarioId, status.nome, "")
                    }

                    mostrarCarregando(false)
                    irParaPonto()
                }
                .onFailure { erro ->
                    mostrarCarregando(false)
                    when (erro) {
                        // Servidor pediu foto de confirmação: libera o campo de foto
                        is PrecisaFotoException -> mostrarPedidoDeFoto(erro)
                        // Sem conexão: entra com os dados do último login salvo
                        // neste aparelho, se conferirem.
                        is IOException -> {
                            val temCredenciais = credenciais?.temCredenciais() == true
                            val corresponde = credenciais?.corresponde(email, senha) == true
                            if (corresponde) {
                                Toast.makeText(
                                    this@LoginActivity,
                                    "📴 Sem internet — entrando com o último login salvo neste aparelho.",
                                    Toast.LENGTH_LONG
                                ).show()
                                irParaPonto()
                            } else if (temCredenciais) {
                                mostrarErro("Sem internet, e esses dados não conferem com o último login salvo neste aparelho.")
                            } else {
                                // Nenhum login salvo neste celular: precisa de internet
                                mostrarErro("Sem internet. No primeiro login é preciso estar conectado.")
                            }
                        }
                        else -> mostrarErro(erro.message ?: "Erro ao fazer login.")
                    }
                }
        }
    }

    // ── Foto de confirmação: pedido, captura e processamento ──

    /** O servidor pediu foto: libera o bloco de captura na tela de login */
    private fun mostrarPedidoDeFoto(erro: PrecisaFotoException) {
        aguardandoFotoLogin = true
        val saudacao = if (erro.nomePrimeiro.isNotBlank()) "Olá, ${erro.nomePrimeiro}! " else ""
        binding.textAvisoFotoLogin.text = saudacao + erro.message
        binding.layoutFotoLogin.visibility = View.VISIBLE
        binding.textErroLogin.visibility = View.GONE
    }

    private fun solicitarPermissaoCameraLogin() {
        val tem = ContextCompat.checkSelfPermission(
            this, Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
        if (tem) abrirCameraLogin()
        else permissaoCameraLoginLauncher.launch(Manifest.permission.CAMERA)
    }

    private fun abrirCameraLogin() {
        val arquivo = File(cacheDir, "camera").apply { mkdirs() }
            .let { File(it, "login_${System.currentTimeMillis()}.jpg") }
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", arquivo)
        fotoLoginTempUri = uri
        cameraLoginLauncher.launch(uri)
    }

    private fun processarFotoLogin(uri: Uri) {
        val stream = contentResolver.openInputStream(uri) ?: return
        val bitmapOriginal = BitmapFactory.decodeStream(stream)
        stream.close()
        val corrigida = corrigirRotacaoLogin(uri, bitmapOriginal)
        val redimensionada = redimensionarLogin(corrigida, maxWidth = 900)
        val saida = ByteArrayOutputStream()
        redimensionada.compress(Bitmap.CompressFormat.JPEG, 80, saida)
        fotoLoginBase64 = Base64.encodeToString(saida.toByteArray(), Base64.NO_WRAP)
        binding.imagePreviewLogin.setImageBitmap(redimensionada)
        binding.imagePreviewLogin.visibility = View.VISIBLE
        binding.btnTirarFotoLogin.text = "🔄 Refazer Foto"
    }

    private fun corrigirRotacaoLogin(uri: Uri, bitmap: Bitmap): Bitmap {
        val stream = contentResolver.openInputStream(uri) ?: return bitmap
        val rotacao = stream.use { input ->
            val exif = ExifInterface(input)
            when (exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
            )) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> 0f
            }
        }
        if (rotacao == 0f) return bitmap
        val matrix = Matrix().apply { postRotate(rotacao) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    private fun redimensionarLogin(bitmap: Bitmap, maxWidth: Int): Bitmap {
        if (bitmap.width <= maxWidth) return bitmap
        val ratio = maxWidth.toFloat() / bitmap.width
        val newHeight = (bitmap.height * ratio).toInt()
        return Bitmap.createScaledBitmap(bitmap, maxWidth, newHeight, true)
    }

    private fun irParaPonto() {
        startActivity(Intent(this, PontoActivity::class.java))
        finish()
    }

    private fun mostrarCarregando(carregando: Boolean) {
        binding.progressLogin.visibility = if (carregando) View.VISIBLE else View.GONE
        binding.btnEntrar.isEnabled = !carregando
        binding.textErroLogin.visibility = View.GONE
    }

    private fun mostrarErro(mensagem: String) {
        binding.textErroLogin.text = mensagem
        binding.textErroLogin.visibility = View.VISIBLE
    }
}
