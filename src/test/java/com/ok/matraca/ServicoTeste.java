/*
 * Test HTTP server on a loopback port the system picks, installed as the JVM's HTTP proxy. Paths
 * ending in translate_tts record the q text and answer fake MP3 frames; any other path answers
 * atualizacao, or 404 while it is null. Tests set atualizacao, read falados and call para when
 * done.
 */
package com.ok.matraca;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The speech service and the update address on loopback, reached as the program's HTTP proxy. */
public class ServicoTeste {

    /**
     * Copy-on-write so the handler thread can append while the test thread reads.
     */
    public final List<String> falados = new CopyOnWriteArrayList<String>();

    public volatile String atualizacao;

    final HttpServer servidor;

    /** @param quadros silent MPEG frames answered for each part spoken */
    public ServicoTeste(int quadros) throws Exception {
        // Port 0 lets the system choose a free port, read back through getAddress.
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/", t -> {
            String q = t.getRequestURI().getQuery();
            byte[] resposta;
            if (t.getRequestURI().getPath().endsWith("translate_tts")) {
                // Takes everything after the first q=, so q must be the last parameter; getQuery
                // decodes, so Primeira%20frase is recorded as "Primeira frase".
                String texto = q.substring(q.indexOf("q=") + 2);
                falados.add(texto);
                resposta = mp3(texto, quadros);
            } else {
                // atualizacao is read once here, so the null check and the bytes come from the
                // same value.
                resposta = atualizacao == null ? null : atualizacao.getBytes("UTF-8");
            }
            // A length of -1 sends no body, used with the 404.
            t.sendResponseHeaders(resposta == null ? 404 : 200, resposta == null ? -1 : resposta.length);
            if (resposta != null) {
                t.getResponseBody().write(resposta);
            }
            t.close();
        });
        servidor.start();
        usaComoProxy(servidor.getAddress().getPort());
    }

    public static void usaComoProxy(int porta) {
        // These properties apply to every later HTTP connection in the JVM, including those of
        // later tests.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(porta));
    }

    /** Silent frames (MPEG-1 layer III, 128 kbps, 44.1 kHz, mono), the text's length in the ancillary bytes. */
    public static byte[] mp3(String texto, int quadros) {
        // Each frame is 417 bytes, the size of an unpadded 128 kbps, 44.1 kHz layer III frame: 144
        // × 128000 / 44100 ≈ 417.
        byte[] mp3 = new byte[417 * quadros];
        for (int i = 0; i < quadros; i++) {
            mp3[417 * i] = (byte) 0xFF;
            mp3[417 * i + 1] = (byte) 0xFB;
            mp3[417 * i + 2] = (byte) 0x90;
            mp3[417 * i + 3] = (byte) 0xC4;
            // The last byte of each frame holds the text length cut to a byte, so "Bom dia" stores
            // 7 and different texts usually give different bytes.
            mp3[417 * i + 416] = (byte) texto.length();
        }
        return mp3;
    }

    public void para() {
        // Stops at once; the proxy properties stay set.
        servidor.stop(0);
    }
}
