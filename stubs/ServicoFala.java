/*
 * Stand-in for Google's translate_tts speech service and for Matraca's update address, which this machine
 * can't reach. The program reaches it as its HTTP proxy, so it sees the whole address of each request:
 * translate_tts?...&q=TEXT answers the MP3 of TEXT spoken by espeak-ng (pt-br) and encoded by lame;
 * any other address answers the file stubs/atualizacao.txt (newest version, then its download address).
 *
 * java stubs/ServicoFala.java [port]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

public class ServicoFala {

    public static void main(String[] args) throws Exception {
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        servidor.createContext("/", ServicoFala::responde);
        servidor.start();
        System.out.println("Servico de fala em 127.0.0.1:" + porta);
    }

    static void responde(HttpExchange troca) {
        try (HttpExchange t = troca) {
            String consulta = t.getRequestURI().getQuery();
            byte[] resposta;
            if (t.getRequestURI().getPath().endsWith("/translate_tts") && consulta != null && consulta.contains("q=")) {
                String texto = consulta.substring(consulta.indexOf("q=") + 2);
                System.out.println("fala: " + texto);
                Process lame = ProcessBuilder.startPipeline(Arrays.asList(
                        new ProcessBuilder("espeak-ng", "-v", "pt-br", "--stdout", texto),
                        new ProcessBuilder("lame", "--quiet", "-", "-"))).get(1);
                resposta = lame.getInputStream().readAllBytes();
                t.getResponseHeaders().set("Content-Type", "audio/mpeg");
            } else {
                resposta = Files.readAllBytes(Paths.get("stubs", "atualizacao.txt"));
            }
            t.sendResponseHeaders(200, resposta.length);
            try (OutputStream saida = t.getResponseBody()) {
                saida.write(resposta);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
