/*
 * Main window: a text pane and four buttons that speak, stop, save as MP3 and import a PDF.
 * Speaking and MP3 generation each run on a new thread with their own progress dialog handed to
 * Matraca, so the event thread is not held; a CustomException from either is shown in a message
 * box. selecionaFrase and limpaSelecao queue their work with invokeLater, so they can be called
 * from any thread, and together they keep at most one yellow highlight.
 */
package com.ok.matraca.view;

import com.ok.matraca.cont.ControlePrincipal;
import com.ok.matraca.ent.CustomException;
import com.ok.matraca.ent.Frase;
import com.ok.matraca.ent.ImportaPdf;
import com.ok.matraca.ent.Matraca;
import com.ok.matraca.ent.UtilDocument;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

public class PrincipalView extends JFrame {

    final Matraca matraca = new Matraca();

    /**
     * UtilDocument is the model; the tests show a pasted CRLF stored as LF.
     */
    final JTextPane texto = new JTextPane(new UtilDocument());

    final JButton falar = new JButton("Falar");

    final JButton parar = new JButton("Parar");

    final JButton gerarMp3 = new JButton("Gerar MP3");

    final JButton importarPdf = new JButton("Importar PDF");

    private final Highlighter.HighlightPainter destaque = new DefaultHighlighter.DefaultHighlightPainter(Color.YELLOW);

    /**
     * Tag returned by addHighlight for the current frase, or null when nothing is marked; it is
     * only touched inside invokeLater tasks.
     */
    private Object fraseDestacada;

    public PrincipalView() {
        super("Matraca " + ControlePrincipal.vercao);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        JPanel botoes = new JPanel();
        botoes.add(falar);
        botoes.add(parar);
        botoes.add(gerarMp3);
        botoes.add(importarPdf);
        add(new JScrollPane(texto));
        add(botoes, BorderLayout.SOUTH);
        setSize(700, 500);
        setLocationRelativeTo(null);

        falar.addActionListener(e -> fala());
        parar.addActionListener(e -> matraca.paraDeFalar());
        gerarMp3.addActionListener(e -> geraMp3());
        importarPdf.addActionListener(e -> importaPdf());
    }

    private void fala() {
        String selecionado = texto.getSelectedText();
        // With a selection only the selected text is spoken and init is its start offset, so frase
        // offsets still point into the whole pane; selecting from offset 16 gives init 16, without
        // a selection init is 0.
        int init = selecionado == null ? 0 : texto.getSelectionStart();
        String falado = selecionado == null ? texto.getText() : selecionado;
        // The dialog is visible before the thread starts and is passed to Matraca.fala with the
        // text.
        DialogCarregandoIntermitente d = new DialogCarregandoIntermitente(this);
        d.setVisible(true);
        new Thread(() -> {
            try {
                matraca.fala(d, init, falado);
            } catch (CustomException ex) {
                mostraErro(ex.getMessage());
            }
        }).start();
    }

    private void geraMp3() {
        JFileChooser escolha = new JFileChooser();
        // Cancelling the chooser does nothing; the chosen path is used as it is, with no extension
        // added.
        if (escolha.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            String arquivo = escolha.getSelectedFile().getPath();
            // Unlike fala, this always takes the whole text and ignores any selection.
            String falado = texto.getText();
            DialogCarregando d = new DialogCarregando(this);
            d.setVisible(true);
            new Thread(() -> {
                try {
                    matraca.geraMp3(d, arquivo, falado);
                } catch (CustomException ex) {
                    mostraErro(ex.getMessage());
                }
            }).start();
        }
    }

    private void importaPdf() {
        JFileChooser escolha = new JFileChooser();
        escolha.setFileFilter(new FileNameExtensionFilter("PDF", "pdf"));
        if (escolha.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            // The PDF is read on the event thread, so the window waits for it; on null the current
            // text is kept.
            String conteudo = ImportaPdf.importarPDF(escolha.getSelectedFile().getPath());
            if (conteudo == null) {
                mostraErro("Não foi possível ler o PDF " + escolha.getSelectedFile().getName() + ".");
            } else {
                texto.setText(conteudo);
            }
        }
    }

    private void mostraErro(String mensagem) {
        JOptionPane.showMessageDialog(this, mensagem, "Erro", JOptionPane.ERROR_MESSAGE);
    }

    public void selecionaFrase(Frase frase) {
        SwingUtilities.invokeLater(() -> {
            try {
                // Removing the old highlight first keeps one frase marked at a time.
                removeDestaque();
                // Marks from getIndexInicial to getIndexInicial + getTamanho; start 0 and size 14
                // mark "Primeira frase".
                fraseDestacada = texto.getHighlighter().addHighlight(frase.getIndexInicial(), frase.getIndexInicial() + frase.getTamanho(), destaque);
                // modelToView gives the rectangle at the start of the frase, which is then
                // scrolled into view.
                texto.scrollRectToVisible(texto.modelToView(frase.getIndexInicial()));
            } catch (BadLocationException ex) {
                // A bad offset is only logged; the previous highlight has already been removed.
                Logger.getLogger(PrincipalView.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
    }

    public void limpaSelecao() {
        // Queued like selecionaFrase, so a clear requested after a highlight also runs after it.
        SwingUtilities.invokeLater(this::removeDestaque);
    }

    private void removeDestaque() {
        if (fraseDestacada != null) {
            texto.getHighlighter().removeHighlight(fraseDestacada);
            fraseDestacada = null;
        }
    }
}
