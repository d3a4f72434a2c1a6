// Stand-in for the company's back-office server: answers the app's posts on 127.0.0.1:8080 from the files in stubs/data/.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The app reaches it through servidor.example:8080 (jdk.net.hosts.file maps that name to
 * 127.0.0.1) and the ds_link "/xprocess/<id_empresa>" of each company. Every reply is Base64 of
 * gzip, errors included, as ConexaoXPAsyncTask expects. The data folder is stubs/data, or the
 * system property stub.dados.
 */
public class ServidorStub {

    public static final int PORTA = 8080;

    private static HttpServer servidor;
    private static Respostas respostas;

    public static void main(String[] args) throws Exception {
        iniciar();
        System.out.println("ServidorStub em http://127.0.0.1:" + PORTA + " com os dados de " + pastaDados());
        Thread.currentThread().join();
    }

    /** Starts the server once per JVM; later calls do nothing. The data is loaded on the first call only. */
    public static synchronized void iniciar() throws IOException {
        if (servidor != null) return;
        if (respostas == null) recarregar();
        HttpServer novo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORTA), 0);
        novo.createContext("/", ServidorStub::atender);
        novo.setExecutor(Executors.newCachedThreadPool(tarefa -> {
            Thread thread = new Thread(tarefa, "servidor-stub");
            thread.setDaemon(true);
            return thread;
        }));
        novo.start();
        servidor = novo;
    }

    /** Stops answering (the app then finds the server unreachable); iniciar() starts it again. */
    public static synchronized void parar() {
        if (servidor != null) servidor.stop(0);
        servidor = null;
    }

    /** Reloads the data files, dropping every client and order the app sent since. */
    public static synchronized void recarregar() throws IOException {
        respostas = new Respostas(Dados.carregar(Paths.get(pastaDados())));
    }

    /** Sets an order's status as the back office would (e.g. FATURADO, CANCELADO); the next SITUACAO_PEDIDO carries it. */
    public static synchronized void alterarSituacaoPedido(int nrPedido, String situacao) {
        respostas.alterarSituacaoPedido(nrPedido, situacao);
    }

    /** The accesses the app registered (the posted forms) since the last reload. */
    public static synchronized List<Map<String, String>> acessosRegistrados() {
        return new ArrayList<>(respostas.acessosRegistrados);
    }

    private static String pastaDados() {
        return System.getProperty("stub.dados", "stubs/data");
    }

    private static void atender(HttpExchange troca) throws IOException {
        String texto;
        try {
            byte[] corpo = troca.getRequestBody().readAllBytes();
            Map<String, String> form = lerFormulario(new String(corpo, StandardCharsets.ISO_8859_1));
            synchronized (ServidorStub.class) {
                texto = respostas.responder(troca.getRequestURI().getPath(), form);
            }
        } catch (Exception e) {
            e.printStackTrace();
            texto = "ERRO: " + e;
        }
        byte[] resposta = compactar(texto).getBytes(StandardCharsets.US_ASCII);
        troca.getResponseHeaders().set("Content-Type", "text/plain; charset=US-ASCII");
        troca.sendResponseHeaders(200, resposta.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(resposta);
        }
    }

    /** The posted form (ISO-8859-1, as UrlEncodedFormEntity sends it); a missing field reads as "". */
    private static Map<String, String> lerFormulario(String corpo) {
        Map<String, String> form = new HashMap<String, String>() {
            @Override
            public String get(Object chave) {
                return getOrDefault(chave, "");
            }
        };
        for (String par : corpo.split("&")) {
            if (par.isEmpty()) continue;
            String[] partes = par.split("=", 2);
            form.put(URLDecoder.decode(partes[0], StandardCharsets.ISO_8859_1),
                    partes.length > 1 ? URLDecoder.decode(partes[1], StandardCharsets.ISO_8859_1) : "");
        }
        return form;
    }

    /** Base64 of the gzip of the UTF-8 text (the app reads TSV and error lines as UTF-8; JSON is kept ASCII). */
    static String compactar(String texto) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(texto.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    /** A file field the app sends (Util.compactarZipBase64: Base64 with line breaks of the gzip of ISO-8859-1 JSON). */
    static String descompactar(String base64) {
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)))) {
            return new String(gzip.readAllBytes(), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new IllegalArgumentException("arquivo enviado ilegivel: " + e.getMessage(), e);
        }
    }
}
