/*
 * Checks for a newer version by reading a two-line text over HTTP (version number, then download
 * address) and opens addresses in the desktop browser.
 */
package com.ok.matraca.ent;

import com.ok.matraca.cont.ControlePrincipal;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;

public class VerificaAtualizacao {

    public static final String enderecoAtualizacao = "http://matraca.ok.com/atualizacao.txt";

    /**
     * @return o endereco da nova vercao, ou null quando o Matraca esta atualizado.
     */
    public static String estaAtualizado() throws IOException {
        // The response is read as UTF-8 and closed by try-with-resources; network failures reach
        // the caller as IOException.
        try (BufferedReader leitor = new BufferedReader(new InputStreamReader(new URL(enderecoAtualizacao).openStream(), "UTF-8"))) {
            String ultimaVercao = leitor.readLine();
            String endNovaVercao = leitor.readLine();
            // Versions compare as decimal numbers: remote 0.57 against local 0.56 returns the
            // second line, while an equal or lower number gives null; non-numeric text throws
            // NumberFormatException.
            if (Double.parseDouble(ultimaVercao.trim()) > Double.parseDouble(ControlePrincipal.vercao)) {
                return endNovaVercao;
            }
            return null;
        }
    }

    public static void openURL(String endereco) throws IOException {
        // Throws instead of doing nothing when there is no desktop or no browse action, as in a
        // headless JVM.
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            throw new IOException("Nao foi possivel abrir o navegador: " + endereco);
        }
        // URI.create throws IllegalArgumentException for a malformed address.
        Desktop.getDesktop().browse(URI.create(endereco));
    }
}
