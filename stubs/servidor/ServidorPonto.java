// Stand-in for the PHP server of the time-clock app (which cannot be had here): a small in-memory
// HTTPS server (JDK HttpsServer + org.json) answering the app's /ponto/*.php endpoints, with
// sessions, punches, monthly signatures, face embeddings and HMAC-signed device links computed
// from each request and the state loaded from dados.json.
package servidor;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.security.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.*;
import org.json.*;
import static java.nio.charset.StandardCharsets.*;

public final class ServidorPonto {
  private static final String[] TIPOS = {"entrada", "saida_almoco", "volta_almoco", "saida"};
  private static final String[] ROTULOS = {"Entrada", "Saída para Almoço", "Volta do Almoço", "Saída"};
  private static final String[] MESES = {"janeiro", "fevereiro", "março", "abril", "maio", "junho",
    "julho", "agosto", "setembro", "outubro", "novembro", "dezembro"};
  private static final String EXPIRADA = "Sessão expirada. Faça login novamente.";
  private static final String GESTOR_INVALIDO = "Usuário ou senha do gestor inválidos.";
  private static final String JSON = "application/json; charset=utf-8", HTML = "text/html; charset=utf-8";
  private static final DateTimeFormatter BR = DateTimeFormatter.ofPattern("dd/MM/yyyy");
  private static final SecureRandom RND = new SecureRandom();
  private static final char[] SENHA_P12 = "changeit".toCharArray();

  record Resp(int codigo, String tipo, String corpo) {}
  record Face(String origem, JSONArray embeddings, String foto) {}
  record Aparelho(String segredo, String gestor, Integer dono, String info) {}
  @SuppressWarnings("serial")
  private static final class Falha extends RuntimeException {
    final JSONObject j;
    Falha(JSONObject j) { super(null, null, false, false); this.j = j; }
  }

  private final JSONArray gestores, beneficiarios;
  private final boolean travaRecomecar;
  private final Map<String, Integer> sessoes = new HashMap<>();
  private final Map<String, Map<String, String>> pontos = new HashMap<>(); // "id|yyyy-MM-dd" -> tipo -> HH:mm
  private final Map<String, String[]> assinaturas = new HashMap<>(); // "id|yyyy-MM" -> {hash, data, foto}
  private final Map<Integer, Face> faces = new HashMap<>();
  private final Map<String, Aparelho> aparelhos = new HashMap<>(); // device_token
  private final Map<Integer, Set<String>> dispositivos = new HashMap<>();
  private HttpsServer http;
  private ExecutorService exec;

  private ServidorPonto(String dadosJson) throws Exception {
    JSONObject d = new JSONObject(dadosJson);
    gestores = d.optJSONArray("gestores"); // may be null: objs() copes
    beneficiarios = d.optJSONArray("beneficiarios");
    travaRecomecar = d.optBoolean("trava_recomecar", false);
  }

  public static ServidorPonto iniciar() throws Exception {
    try (InputStream in = ServidorPonto.class.getResourceAsStream("/servidor/dados.json")) {
      if (in == null) throw new FileNotFoundException("/servidor/dados.json");
      return iniciar(new String(in.readAllBytes(), UTF_8));
    }
  }

  public static ServidorPonto iniciar(String dadosJson) throws Exception {
    ServidorPonto s = new ServidorPonto(dadosJson);
    s.retomar();
    return s;
  }

  public synchronized void parar() {
    if (http == null) return;
    http.stop(0);
    exec.shutdownNow();
    http = null;
  }

  public synchronized void retomar() throws Exception {
    if (http != null) return;
    KeyStore ks = KeyStore.getInstance("PKCS12", "SUN"); // JDK providers, even if a test installs Conscrypt
    try (InputStream in = ServidorPonto.class.getResourceAsStream("/servidor/servidor.p12")) {
      if (in == null) throw new FileNotFoundException("/servidor/servidor.p12");
      ks.load(in, SENHA_P12);
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
    kmf.init(ks, SENHA_P12);
    SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
    ctx.init(kmf.getKeyManagers(), null, null);
    // Listens where the hosts-file setting puts BASE_URL's host (127.0.0.1 in hosts.txt).
    HttpsServer h = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("app-host.example"), 443), 0);
    h.setHttpsConfigurator(new HttpsConfigurator(ctx));
    h.createContext("/", this::tratar);
    exec = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "servidor-ponto"); t.setDaemon(true); return t; });
    h.setExecutor(exec);
    h.start();
    http = h;
  }


  void tratar(HttpExchange ex) {
    try (ex) {
      Resp r;
      try {
        String caminho = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/ponto/", "");
        Map<String, String> p = parametros(ex);
        Object o;
        synchronized (this) { o = rotear(caminho, p, ex); }
        r = o instanceof Resp x ? x : new Resp(200, JSON, o.toString());
      } catch (Falha f) {
        r = new Resp(200, JSON, f.j.toString());
      } catch (Throwable e) {
        r = new Resp(500, JSON, erro("Erro interno: " + e).toString());
      }
      byte[] b = r.corpo().getBytes(UTF_8);
      ex.getResponseHeaders().set("Content-Type", r.tipo());
      ex.sendResponseHeaders(r.codigo(), b.length == 0 ? -1 : b.length);
      if (b.length > 0) ex.getResponseBody().write(b);
    } catch (Exception ignorada) { /* client went away */ }
  }

  /** Returns a Resp, or a JSONObject sent as HTTP 200. */
  Object rotear(String caminho, Map<String, String> p, HttpExchange ex) throws Exception {
    Integer eu = sessao(ex);
    Resp expirada = new Resp(401, JSON, erro(EXPIRADA).toString());
    switch (caminho) {
      case "login_app.php": return loginApp(p, ex);
      case "registrar_dispositivo.php":
        if (eu == null) return expirada;
        dispositivos.computeIfAbsent(eu, k -> new LinkedHashSet<>()).add(exigir(p, "device_id", "Identificador do dispositivo não informado."));
        return sim();
      case "status_ponto.php": return eu == null ? expirada : status(eu);
      case "registrar_ponto_facial.php": return registrarPonto(eu, p);
      case "salvar_assinatura.php": return salvarAssinatura(eu, p);
      case "gerar_folha_ponto.php": return folha(eu, p);
      case "vincular_gestor_facial.php":
        JSONObject g = gestor(p);
        String token = exigir(p, "device_token", "Identificador do aparelho não informado."), seg = segredoNovo();
        aparelhos.put(token, new Aparelho(seg, g.getString("usuario"), null, v(p, "device_info")));
        return sim().put("nome", g.getString("nome")).put("segredo", seg);
      case "faces_aparelho.php": return facesAparelho(p);
      case "login_facial.php": return loginFacial(p, ex);
      case "cadastro_face.php": return cadastroFace(p);
      default: return new Resp(404, "text/plain; charset=utf-8", "404 Not Found: " + caminho);
    }
  }

  static JSONObject sim() throws Exception { return new JSONObject().put("sucesso", true); }

  static JSONObject erro(String msg) throws Exception { return new JSONObject().put("sucesso", false).put("erro", msg); }

  static Falha falha(String msg) throws Exception { return new Falha(erro(msg)); }

  static String v(Map<String, String> p, String k) { return p.getOrDefault(k, "").trim(); }

  static String exigir(Map<String, String> p, String campo, String msg) throws Exception {
    if (v(p, campo).isEmpty()) throw falha(msg);
    return v(p, campo);
  }

  static Map<String, String> parametros(HttpExchange ex) throws Exception {
    Map<String, String> p = new HashMap<>();
    urlencoded(ex.getRequestURI().getRawQuery(), p);
    byte[] corpo = ex.getRequestBody().readAllBytes();
    String ct = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
    if (ct.toLowerCase().startsWith("multipart/form-data")) multipart(corpo, ct, p);
    else urlencoded(new String(corpo, ISO_8859_1), p);
    return p;
  }

  static void urlencoded(String s, Map<String, String> p) {
    if (s == null || s.isEmpty()) return;
    for (String par : s.split("&")) {
      int i = par.indexOf('=');
      if (par.isEmpty()) continue;
      p.put(URLDecoder.decode(i < 0 ? par : par.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), UTF_8));
    }
  }

  private static final Pattern NOME_PARTE = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"");

  static void multipart(byte[] corpo, String ct, Map<String, String> p) {
    Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
    if (!b.find()) return;
    for (String parte : new String(corpo, ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
      int h = parte.indexOf("\r\n\r\n");
      if (h < 0) continue;
      Matcher m = NOME_PARTE.matcher(parte.substring(0, h));
      if (!m.find()) continue;
      String v = parte.substring(h + 4);
      if (v.endsWith("\r\n")) v = v.substring(0, v.length() - 2);
      p.put(new String(m.group(1).getBytes(ISO_8859_1), UTF_8), new String(v.getBytes(ISO_8859_1), UTF_8));
    }
  }

  Integer sessao(HttpExchange ex) {
    for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
      for (String c : h.split(";")) {
        String t = c.trim();
        if (t.startsWith("PHPSESSID=") && sessoes.containsKey(t.substring(10))) return sessoes.get(t.substring(10));
      }
    return null;
  }

  void abrirSessao(HttpExchange ex, int id) {
    String sid = hex(bytes(16));
    sessoes.put(sid, id);
    ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + sid + "; Path=/; HttpOnly; Secure");
  }


  static byte[] bytes(int n) { byte[] b = new byte[n]; RND.nextBytes(b); return b; }

  static String segredoNovo() { return hex(bytes(32)); }

  static String hex(byte[] b) {
    StringBuilder s = new StringBuilder();
    for (byte x : b) s.append(String.format("%02x", x));
    return s.toString();
  }

  static List<JSONObject> objs(JSONArray a) throws Exception {
    List<JSONObject> l = new ArrayList<>();
    for (int i = 0; a != null && i < a.length(); i++) l.add(a.getJSONObject(i));
    return l;
  }

  static int id(JSONObject b) throws Exception { return b.getInt("id"); }

  JSONObject benef(Object id) throws Exception {
    for (JSONObject b : objs(beneficiarios)) if (String.valueOf(b.opt("id")).equals(String.valueOf(id).trim())) return b;
    return null;
  }

  JSONObject benefPorLogin(Map<String, String> p) throws Exception {
    for (JSONObject b : objs(beneficiarios))
      if (b.optString("email").equalsIgnoreCase(v(p, "email")) && b.optString("senha").equals(p.get("senha"))) return b;
    return null;
  }

  JSONObject gestor(Map<String, String> p) throws Exception {
    String u = v(p, "usuario");
    for (JSONObject g : objs(gestores))
      if ((g.optString("usuario").equalsIgnoreCase(u) || g.optString("nome").equalsIgnoreCase(u)) && g.optString("senha").equals(p.get("senha")))
        return g;
    throw falha(GESTOR_INVALIDO);
  }

  static boolean recomecar(JSONObject b) { return "Recomeçar".equals(b.optString("tipo")); }

  static String primeiroNome(JSONObject b) { return b.optString("nome").trim().split("\\s+")[0]; }

  static LocalDate fimPeriodo(JSONObject b, String campo, LocalDate d) throws Exception {
    JSONArray a = b.optJSONArray(campo);
    for (JSONObject per : objs(a)) {
      LocalDate ini = LocalDate.parse(per.getString("inicio")), fim = LocalDate.parse(per.getString("fim"));
      if (!d.isBefore(ini) && !d.isAfter(fim)) return fim;
    }
    return null;
  }

  static String bloqueio(JSONObject b, LocalDate d) throws Exception {
    LocalDate f = fimPeriodo(b, "ferias", d);
    if (f != null) return "Você está de férias até " + f.format(BR) + ". Não é preciso registrar o ponto.";
    f = fimPeriodo(b, "atestados", d);
    if (f != null) return "Você está com atestado médico até " + f.format(BR) + ". Não é preciso registrar o ponto.";
    return null;
  }

  Map<String, String> registros(int id, LocalDate d) { return pontos.getOrDefault(id + "|" + d, Map.of()); }

  static int proximo(Map<String, String> regs) {
    for (int i = 0; i < 4; i++) if (!regs.containsKey(TIPOS[i])) return i;
    return 4;
  }

  static boolean fotoValida(String s) {
    if (s == null || !s.startsWith("data:image/")) return false;
    int i = s.indexOf(";base64,");
    if (i < 0) return false;
    try { return Base64.getDecoder().decode(s.substring(i + 8).replaceAll("\\s", "")).length > 0; }
    catch (IllegalArgumentException e) { return false; }
  }

  /** Validates the consent flag, the 1..10 embeddings of 192 numbers and the photo of a face upload. */
  static Face face(Map<String, String> p, String origem) throws Exception {
    if (!"1".equals(v(p, "termo_aceito"))) throw falha("É preciso aceitar o termo de uso da imagem.");
    JSONArray a;
    try { a = new JSONArray(v(p, "embeddings")); } catch (Exception e) { throw falha("Embeddings inválidos."); }
    if (a.length() < 1 || a.length() > 10) throw falha("Envie de 1 a 10 vetores de rosto.");
    for (int i = 0; i < a.length(); i++) {
      JSONArray v = a.optJSONArray(i);
      if (v == null || v.length() != 192) throw falha("Cada vetor de rosto deve ter 192 números.");
      for (int k = 0; k < 192; k++)
        if (!(v.opt(k) instanceof Number) || !Double.isFinite(((Number) v.opt(k)).doubleValue()))
          throw falha("Vetor de rosto com valor inválido.");
    }
    if (!fotoValida(p.get("foto"))) throw falha("Foto inválida.");
    return new Face(origem, a, p.get("foto"));
  }


  JSONObject loginApp(Map<String, String> p, HttpExchange ex) throws Exception {
    JSONObject b = benefPorLogin(p);
    if (b == null) throw falha("Email ou senha inválidos.");
    String foto = v(p, "foto_captura");
    if (recomecar(b) && foto.isBlank())
      return erro("Primeiro acesso neste celular: tire uma foto de confirmação.").put("precisa_foto", true).put("nome", primeiroNome(b));
    if (!foto.isBlank() && !fotoValida(foto)) throw falha("Foto de confirmação inválida.");
    abrirSessao(ex, id(b));
    return sim();
  }

  JSONObject status(int id) throws Exception {
    JSONObject b = benef(id);
    LocalDate hoje = LocalDate.now();
    Map<String, String> regs = registros(id, hoje);
    String bloq = bloqueio(b, hoje);
    int prox = proximo(regs);
    JSONArray lista = new JSONArray();
    for (int i = 0; i < 4; i++)
      if (regs.containsKey(TIPOS[i]))
        lista.put(new JSONObject().put("tipo", TIPOS[i]).put("label", ROTULOS[i]).put("hora", regs.get(TIPOS[i])));
    boolean pend = bloq == null && prox < 4;
    String mesRef = YearMonth.from(hoje).toString();
    boolean assinou = assinaturas.containsKey(id + "|" + mesRef);
    return sim().put("nome", b.optString("nome")).put("estagiario_id", String.valueOf(id))
      .put("proximo_tipo", pend ? TIPOS[prox] : "").put("proximo_label", pend ? ROTULOS[prox] : "Nenhum registro pendente")
      .put("concluido", prox == 4).put("em_ferias", fimPeriodo(b, "ferias", hoje) != null)
      .put("em_atestado", fimPeriodo(b, "atestados", hoje) != null).put("bloqueado", bloq != null)
      .put("mensagem_bloqueio", bloq == null ? "" : bloq).put("registros_hoje", lista)
      .put("mes_folha", hoje.getMonthValue()).put("ano_folha", hoje.getYear())
      .put("mostrar_botao_assinar", !assinou).put("ja_assinou_hoje", assinou)
      .put("mes_referencia_nome", MESES[hoje.getMonthValue() - 1]).put("assinatura_mes_referencia", mesRef)
      .put("data_alvo_assinatura", hoje.toString());
  }

  JSONObject registrarPonto(Integer id, Map<String, String> p) throws Exception {
    if (id == null) throw falha(EXPIRADA);
    String tipo = v(p, "tipo_registro");
    int i = Arrays.asList(TIPOS).indexOf(tipo);
    if (i < 0) throw falha("Tipo de registro inválido.");
    LocalDate hoje = LocalDate.now();
    String bloq = bloqueio(benef(id), hoje);
    if (bloq != null) throw falha(bloq);
    Map<String, String> regs = registros(id, hoje);
    if (regs.containsKey(tipo)) throw falha("Você já registrou " + ROTULOS[i] + " hoje.");
    int prox = proximo(regs);
    if (i != prox) throw falha("Registro fora de ordem: o próximo é " + ROTULOS[prox] + ".");
    boolean local;
    try { local = Math.abs(Double.parseDouble(v(p, "latitude"))) <= 90 && Math.abs(Double.parseDouble(v(p, "longitude"))) <= 180; }
    catch (NumberFormatException e) { local = false; }
    if (!local) throw falha("Localização não informada ou inválida.");
    if (!fotoValida(p.get("foto"))) throw falha("Foto não enviada ou inválida.");
    String hora = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
    pontos.computeIfAbsent(id + "|" + hoje, k -> new LinkedHashMap<>()).put(tipo, hora);
    return sim().put("mensagem", ROTULOS[i] + " registrada às " + hora);
  }

  JSONObject salvarAssinatura(Integer id, Map<String, String> p) throws Exception {
    String msg = null, mes = v(p, "mes_referencia"), hash = v(p, "assinatura_hash");
    if (id == null) msg = EXPIRADA;
    else if (!String.valueOf(id).equals(v(p, "estagiario_id"))) msg = "Beneficiário diferente do da sessão.";
    else if (!mes.matches("\\d{4}-(0[1-9]|1[0-2])")) msg = "Mês de referência inválido.";
    else if (!hash.matches("[0-9a-fA-F]{64}")) msg = "Hash da assinatura inválido.";
    else if (!fotoValida(p.get("foto_assinatura"))) msg = "Foto da assinatura inválida.";
    else if (assinaturas.containsKey(id + "|" + mes)) msg = "Você já assinou o ponto deste mês.";
    else {
      String data = v(p, "data");
      try { LocalDate.parse(data); } catch (Exception e) { data = LocalDate.now().toString(); }
      assinaturas.put(id + "|" + mes, new String[]{hash.toLowerCase(), data, p.get("foto_assinatura")});
    }
    return new JSONObject().put("success", msg == null).put("message", msg == null ? "Assinatura registrada com sucesso." : msg);
  }

  static String esc(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  Resp folha(Integer id, Map<String, String> p) throws Exception {
    if (id == null) return new Resp(401, HTML, "<!DOCTYPE html><html><body><h2>Sessão expirada</h2><p>Faça login novamente.</p></body></html>");
    YearMonth ym;
    try { ym = YearMonth.of(Integer.parseInt(p.get("ano").trim()), Integer.parseInt(p.get("mes").trim())); }
    catch (Exception e) { return new Resp(400, HTML, "<!DOCTYPE html><html><body><h2>Mês ou ano inválido</h2></body></html>"); }
    JSONObject b = benef(id);
    String titulo = "Folha de ponto — " + esc(b.optString("nome")) + " — " + MESES[ym.getMonthValue() - 1] + "/" + ym.getYear();
    StringBuilder h = new StringBuilder("<!DOCTYPE html><html lang=\"pt-BR\"><head><meta charset=\"utf-8\"><title>")
      .append(titulo).append("</title><style>table{border-collapse:collapse}td,th{border:1px solid #999;padding:2px 6px}</style></head><body><h1>")
      .append(titulo).append("</h1><p>Tipo: ").append(esc(b.optString("tipo"))).append("</p><table><tr><th>Data</th>");
    for (String r : ROTULOS) h.append("<th>").append(r).append("</th>");
    h.append("<th>Observação</th></tr>");
    for (int d = 1; d <= ym.lengthOfMonth(); d++) {
      LocalDate dia = ym.atDay(d);
      Map<String, String> regs = registros(id, dia);
      h.append("<tr><td>").append(dia.format(BR)).append("</td>");
      for (String t : TIPOS) h.append("<td>").append(regs.getOrDefault(t, "")).append("</td>");
      String obs = fimPeriodo(b, "ferias", dia) != null ? "Férias" : fimPeriodo(b, "atestados", dia) != null ? "Atestado" : "";
      h.append("<td>").append(obs).append("</td></tr>");
    }
    String[] a = assinaturas.get(id + "|" + ym);
    h.append("</table><p class=\"assinatura\">").append(a == null ? "Assinatura: não assinado."
      : "Assinatura: assinado em " + LocalDate.parse(a[1]).format(BR) + " (hash " + a[0] + ").");
    h.append("</p><button onclick=\"window.print()\">Imprimir</button></body></html>");
    return new Resp(200, HTML, h.toString());
  }

  /** Checks the device's HMAC over acao|device_token|estagiario_id|ts|nonce. */
  Aparelho aparelhoAssinado(Map<String, String> p, String acao, String estId) throws Exception {
    String token = v(p, "device_token");
    Aparelho ap = aparelhos.get(token);
    if (ap == null) throw new Falha(erro("Este celular não está mais vinculado. Vincule de novo.").put("codigo", "aparelho_desconhecido"));
    String msg = acao + "|" + token + "|" + estId + "|" + v(p, "ts") + "|" + v(p, "nonce");
    byte[] esperado;
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(ap.segredo().getBytes(UTF_8), "HmacSHA256"));
      esperado = hex(mac.doFinal(msg.getBytes(UTF_8))).getBytes(UTF_8);
    } catch (Exception e) { throw new IllegalStateException(e); }
    if (!MessageDigest.isEqual(esperado, v(p, "assinatura").toLowerCase().getBytes(UTF_8)))
      throw new Falha(erro("Assinatura do aparelho inválida. Vincule o celular de novo.").put("codigo", "assinatura_invalida"));
    return ap;
  }

  boolean permitido(Aparelho ap, JSONObject b) throws Exception {
    return ap.gestor() != null ? ap.gestor().equals(b.optString("gestor")) : ap.dono() != null && ap.dono() == id(b);
  }

  JSONObject facesAparelho(Map<String, String> p) throws Exception {
    Aparelho ap = aparelhoAssinado(p, "faces", "0");
    JSONArray lista = new JSONArray();
    for (JSONObject b : objs(beneficiarios)) {
      Face f = faces.get(id(b));
      if (f == null || !permitido(ap, b)) continue;
      lista.put(new JSONObject().put("id", id(b)).put("nome", b.optString("nome")).put("primeiro_nome", primeiroNome(b))
        .put("tipo", b.optString("tipo")).put("origem", f.origem()).put("embeddings", f.embeddings()));
    }
    return sim().put("aparelho_de_gestor", ap.gestor() != null)
      .put("trava_recomecar", travaRecomecar).put("estagiarios", lista);
  }

  JSONObject loginFacial(Map<String, String> p, HttpExchange ex) throws Exception {
    String modo = p.getOrDefault("modo", "facial"), estId = v(p, "estagiario_id");
    String acao = modo.equals("renovar") ? "renovar" : modo.equals("gestor") ? "login_gestor" : "login";
    Aparelho ap = aparelhoAssinado(p, acao, estId);
    JSONObject b = benef(estId);
    if (b == null || !permitido(ap, b)) throw falha("Beneficiário não autorizado neste celular.");
    if (acao.equals("login_gestor")) {
      if (ap.gestor() == null) throw falha("Este celular não é de gestor.");
      if (!gestor(p).getString("usuario").equals(ap.gestor())) throw falha(GESTOR_INVALIDO);
    } else if (!faces.containsKey(id(b))) throw falha("Rosto não cadastrado para este beneficiário.");
    if (travaRecomecar && recomecar(b) && ap.gestor() == null)
      throw falha("Beneficiários do Recomeçar batem o ponto no celular do gestor.");
    abrirSessao(ex, id(b));
    return sim().put("estagiario_id", String.valueOf(id(b)))
      .put("nome", b.optString("nome")).put("tipo", b.optString("tipo"));
  }

  JSONObject cadastroFace(Map<String, String> p) throws Exception {
    String acao = v(p, "acao");
    if (acao.equals("listar_gestor")) {
      JSONObject g = gestor(p);
      JSONArray lista = new JSONArray();
      for (JSONObject b : objs(beneficiarios))
        if (b.optString("gestor").equals(g.getString("usuario")))
          lista.put(new JSONObject().put("id", id(b)).put("nome", b.optString("nome"))
            .put("tipo", b.optString("tipo")).put("tem_rosto", faces.containsKey(id(b))));
      return sim().put("gestor", g.getString("nome")).put("estagiarios", lista);
    }
    if (acao.equals("salvar_gestor")) {
      JSONObject g = gestor(p);
      JSONObject b = benef(v(p, "estagiario_id"));
      if (b == null || !b.optString("gestor").equals(g.getString("usuario"))) throw falha("Beneficiário não pertence a este gestor.");
      faces.put(id(b), face(p, "gestor"));
      return sim().put("nome", b.optString("nome"));
    }
    if (acao.equals("salvar_pessoal")) {
      JSONObject b = benefPorLogin(p);
      if (b == null) throw falha("Email ou senha inválidos.");
      if (recomecar(b)) throw falha("Beneficiários do Recomeçar cadastram o rosto no celular do gestor.");
      String token = exigir(p, "device_token", "Identificador do aparelho não informado.");
      faces.put(id(b), face(p, "pessoal"));
      String seg = segredoNovo();
      aparelhos.put(token, new Aparelho(seg, null, id(b), v(p, "device_info")));
      return sim().put("estagiario_id", String.valueOf(id(b)))
        .put("nome", b.optString("nome")).put("segredo", seg);
    }
    throw falha("Ação inválida.");
  }
}
