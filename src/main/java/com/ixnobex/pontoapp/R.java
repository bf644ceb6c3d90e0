package com.ixnobex.pontoapp;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 0x7f050021;
        public static int gray_bg = 0x7f050069;
        public static int gray_icon_campo = 0x7f05006a;
        public static int green_ok = 0x7f05006b;
        public static int orange_atestado = 0x7f0502fe;
        public static int preto_translucido = 0x7f0502ff;
        public static int purple_500 = 0x7f050308;
        public static int purple_700 = 0x7f050309;
        public static int red_error = 0x7f05030a;
        public static int teal_200 = 0x7f050317;
        public static int teal_ferias = 0x7f050318;
        public static int white = 0x7f05031b;

        private color() {}
    }

    public static final class drawable {
        public static int ic_email_outline = 0x7f0700a4;
        public static int ic_launcher_background = 0x7f0700a6;
        public static int ic_launcher_foreground = 0x7f0700a7;
        public static int ic_launcher_foreground_mascote = 0x7f0700a8;
        public static int ic_lock_outline = 0x7f0700a9;
        public static int logo_ixnobex = 0x7f0700b3;
        public static int moldura_rosto = 0x7f0700c9;

        private drawable() {}
    }

    public static final class id {
        public static int btnAssinarPonto = 0x7f080064;
        public static int btnAtualizarGps = 0x7f080065;
        public static int btnAutorizacaoGestor = 0x7f080066;
        public static int btnCadastrarRostos = 0x7f080067;
        public static int btnCamera = 0x7f080068;
        public static int btnCompartilharFolha = 0x7f080069;
        public static int btnContinuarCadastro = 0x7f08006a;
        public static int btnEntrar = 0x7f08006b;
        public static int btnFecharFolha = 0x7f08006c;
        public static int btnFolhaPonto = 0x7f08006d;
        public static int btnIniciarCaptura = 0x7f08006e;
        public static int btnMeuRosto = 0x7f08006f;
        public static int btnPular = 0x7f080070;
        public static int btnRegistrar = 0x7f080071;
        public static int btnSair = 0x7f080072;
        public static int btnTirarFotoLogin = 0x7f080073;
        public static int btnVincular = 0x7f080074;
        public static int btnVincularGestor = 0x7f080075;
        public static int btnVincularGestorLink = 0x7f080076;
        public static int btnVoltarCadastro = 0x7f080077;
        public static int btnVoltarVincular = 0x7f080078;
        public static int cardConcluido = 0x7f08007d;
        public static int cardFeriasAtestado = 0x7f08007e;
        public static int checkSalvarSenha = 0x7f080088;
        public static int checkTermo = 0x7f080089;
        public static int containerRegistroPendente = 0x7f080099;
        public static int containerRegistrosHoje = 0x7f08009a;
        public static int editBuscaBeneficiario = 0x7f0800ca;
        public static int editEmail = 0x7f0800cb;
        public static int editSenha = 0x7f0800cc;
        public static int editSenhaCadastro = 0x7f0800cd;
        public static int editSenhaGestor = 0x7f0800ce;
        public static int editUsuarioCadastro = 0x7f0800cf;
        public static int editUsuarioGestor = 0x7f0800d0;
        public static int etapaCamera = 0x7f0800da;
        public static int etapaCredenciais = 0x7f0800db;
        public static int etapaLista = 0x7f0800dc;
        public static int etapaTermo = 0x7f0800dd;
        public static int imagePreview = 0x7f08010b;
        public static int imagePreviewLogin = 0x7f08010c;
        public static int layoutFotoLogin = 0x7f080119;
        public static int layoutSemConfiguracao = 0x7f08011a;
        public static int layoutUsuarioCadastro = 0x7f08011b;
        public static int listaBeneficiarios = 0x7f080125;
        public static int listaRegistrosHoje = 0x7f080126;
        public static int molduraRosto = 0x7f080144;
        public static int painelInferior = 0x7f08018b;
        public static int previewCadastro = 0x7f08019b;
        public static int previewFacial = 0x7f08019c;
        public static int progressCadastro = 0x7f08019d;
        public static int progressFacial = 0x7f08019e;
        public static int progressFolha = 0x7f08019f;
        public static int progressLogin = 0x7f0801a0;
        public static int progressPonto = 0x7f0801a1;
        public static int progressVincular = 0x7f0801a2;
        public static int textAssinarSubtitulo = 0x7f0801fd;
        public static int textAvisoFotoLogin = 0x7f0801fe;
        public static int textDetalheFacial = 0x7f0801ff;
        public static int textErroLogin = 0x7f080201;
        public static int textExplicacaoCredenciais = 0x7f080202;
        public static int textGestorLogado = 0x7f080203;
        public static int textIconeFeriasAtestado = 0x7f080204;
        public static int textInfoAparelho = 0x7f080205;
        public static int textJaAssinado = 0x7f080206;
        public static int textMensagem = 0x7f080207;
        public static int textMsgCadastro = 0x7f080208;
        public static int textMsgVincular = 0x7f080209;
        public static int textNomeEstagiario = 0x7f08020a;
        public static int textPendentes = 0x7f08020b;
        public static int textProximoTipo = 0x7f08020c;
        public static int textSemConfiguracao = 0x7f08020d;
        public static int textStatusCadastro = 0x7f080211;
        public static int textStatusFacial = 0x7f080212;
        public static int textStatusGps = 0x7f080213;
        public static int textSubFeriasAtestado = 0x7f080214;
        public static int textTermo = 0x7f080215;
        public static int textTituloCadastro = 0x7f080216;
        public static int textTituloFeriasAtestado = 0x7f080217;
        public static int videoSplash = 0x7f08023b;
        public static int webViewFolha = 0x7f080244;

        private id() {}
    }

    public static final class layout {
        public static int activity_cadastro_face = 0x7f0b001c;
        public static int activity_face_login = 0x7f0b001d;
        public static int activity_folha_ponto = 0x7f0b001e;
        public static int activity_login = 0x7f0b001f;
        public static int activity_ponto = 0x7f0b0020;
        public static int activity_splash = 0x7f0b0021;
        public static int activity_vincular_gestor = 0x7f0b0022;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;

        private mipmap() {}
    }

    public static final class raw {
        public static int mascote_qualifica_oz = 0x7f0f0000;

        private raw() {}
    }

    public static final class string {
        public static int app_name = 0x7f10001c;

        private string() {}
    }

    public static final class style {
        public static int ShapeAppearance_PontoApp_CampoTexto = 0x7f110180;
        public static int Theme_PontoApp = 0x7f110275;

        private style() {}
    }

    public static final class xml {
        public static int file_paths = 0x7f130000;

        private xml() {}
    }
}
