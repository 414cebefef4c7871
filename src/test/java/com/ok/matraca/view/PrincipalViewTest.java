/*
 * GUI tests that drive PrincipalView and Matraca with ServicoTeste as proxy: speaking with a
 * highlight per frase, CRLF on paste, MP3 file assembly, and the failure and cancel paths of
 * geraMp3. Swing state is read and changed through invokeAndWait, and timing rests on sleeps and
 * polling.
 */
package com.ok.matraca.view;

import static org.junit.Assert.*;

import com.ok.matraca.ServicoTeste;
import com.ok.matraca.cont.ControlePrincipal;
import com.ok.matraca.ent.CustomException;
import com.ok.matraca.ent.Matraca;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.Highlighter.Highlight;

import org.junit.Test;

public class PrincipalViewTest {

    /** Starts the program, speaks three frases, each highlighted in turn, then stops. */
    @Test
    public void falaCadaFraseDestacadaEParar() throws Exception {
        // Twenty frames per part last about 20 × 26 ms ≈ 0.5 s per frase, long enough for the
        // polling below to see each highlight.
        ServicoTeste servico = new ServicoTeste(20);
        // The program starts through its entry point, and the window is then fetched from
        // ControlePrincipal.
        ControlePrincipal.main(new String[0]);
        PrincipalView janela = ControlePrincipal.getJanela();
        assertEquals("Matraca 0.56", janela.getTitle());

        // Speaking an empty pane must neither call the service nor leave the loading dialog
        // visible.
        SwingUtilities.invokeAndWait(() -> janela.falar.doClick());
        Thread.sleep(500);
        assertTrue(servico.falados.isEmpty());
        assertNoDialog();

        String texto = "Primeira frase. Segunda frase. Terceira frase.";
        SwingUtilities.invokeAndWait(() -> janela.texto.setText(texto));
        SwingUtilities.invokeAndWait(() -> janela.falar.doClick());
        List<String> destacados = new ArrayList<String>();
        // Polls up to 400 times about 10 ms apart, recording each new highlighted span while
        // exactly one highlight exists, and stops early once three are seen.
        for (int i = 0; i < 400 && destacados.size() < 3; i++) {
            SwingUtilities.invokeAndWait(() -> {
                Highlight[] h = janela.texto.getHighlighter().getHighlights();
                if (h.length == 1) {
                    String d = texto.substring(h[0].getStartOffset(), h[0].getEndOffset());
                    if (!destacados.contains(d)) {
                        destacados.add(d);
                    }
                }
            });
            Thread.sleep(10);
        }
        // Highlights keep the leading space of later frases while the service gets them trimmed;
        // neither includes the closing dot.
        assertEquals(Arrays.asList("Primeira frase", " Segunda frase", " Terceira frase"), destacados);
        assertEquals(Arrays.asList("Primeira frase", "Segunda frase", "Terceira frase"), servico.falados);
        assertNoDialog();

        SwingUtilities.invokeAndWait(() -> janela.parar.doClick());
        Thread.sleep(200);
        // After Parar and a short wait, no highlight may remain.
        SwingUtilities.invokeAndWait(() -> assertEquals(0, janela.texto.getHighlighter().getHighlights().length));
        servico.para();
    }

    @Test
    public void textoColadoSemRetornoDeCarro() throws Exception {
        PrincipalView janela = new PrincipalView();
        // Inserting like a paste; the stored text must have each CRLF reduced to LF.
        janela.texto.replaceSelection("Um.\r\nDois.\r\n");
        assertEquals("Um.\nDois.\n", janela.texto.getDocument().getText(0, janela.texto.getDocument().getLength()));
    }

    private static void assertNoDialog() throws Exception {
        // The sleep lets the worker hide the dialog first; an assertion failing on the event
        // thread comes back from invokeAndWait as InvocationTargetException, which still fails the
        // test.
        Thread.sleep(200);
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                assertFalse(w instanceof DialogCarregandoIntermitente && w.isVisible());
            }
        });
    }

    @Test
    public void geraMp3ComTodasAsPartesEmOrdem() throws Exception {
        // One frame per part keeps the expected file small.
        ServicoTeste servico = new ServicoTeste(1);
        File arquivo = File.createTempFile("matraca", ".mp3");
        DialogCarregando d = new DialogCarregando(null);
        // At over a hundred characters this frase goes in two parts, making four requests for
        // three frases.
        String longa = "Uma frase longa, com virgulas, que passa dos cem caracteres e por isso vai em duas partes ao servico de fala";
        // Called directly on the test thread, so it returns only after the file is written.
        new Matraca().geraMp3(d, arquivo.getPath(), "Bom dia. " + longa + ". Fim.");

        assertEquals(4, servico.falados.size());
        ByteArrayOutputStream esperado = new ByteArrayOutputStream();
        for (String falado : servico.falados) {
            esperado.write(ServicoTeste.mp3(falado, 1));
        }
        // The file must be the service's answers joined in request order; the length byte in each
        // frame tells the parts apart.
        assertArrayEquals(esperado.toByteArray(), Files.readAllBytes(arquivo.toPath()));
        assertEquals("Bom dia", servico.falados.get(0));
        assertEquals("Fim", servico.falados.get(3));
        // The bar counts frases, not parts: 3, although 4 parts were fetched.
        assertEquals(3, d.barra.getValue());
        assertEquals(3, d.barra.getMaximum());
        servico.para();
    }

    @Test
    public void geraMp3SemServicoOuCancelado() throws Exception {
        // A socket is bound and then closed so that connections to its port are refused.
        ServerSocket fechado = new ServerSocket(0);
        ServicoTeste.usaComoProxy(fechado.getLocalPort());
        fechado.close();
        File arquivo = new File(System.getProperty("java.io.tmpdir"), "matraca-erro.mp3");
        try {
            new Matraca().geraMp3(new DialogCarregando(null), arquivo.getPath(), "Bom dia. Boa noite.");
            fail();
        } catch (CustomException ex) {
            // A refused connection must surface as CustomException with this message, and no file
            // may be left.
            assertTrue(ex.getMessage().contains("O servidor esta fora"));
        }
        assertFalse(arquivo.exists());

        ServicoTeste servico = new ServicoTeste(1);
        DialogCarregando d = new DialogCarregando(null);
        // Cancelling before the call must stop any request; length 0 holds whether the file was
        // created empty or not at all.
        d.cancelar.doClick();
        new Matraca().geraMp3(d, arquivo.getPath(), "Bom dia. Boa noite.");
        assertTrue(servico.falados.isEmpty());
        assertEquals(0, arquivo.length());
        servico.para();
    }
}
