/*
 * Progress dialog for MP3 generation: the caller sets the total, calls contMaisUm once per
 * finished frase, and polls getContinua to learn whether Cancelar was pressed.
 */
package com.ok.matraca.view;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JProgressBar;

public class DialogCarregando extends JDialog {

    final JProgressBar barra = new JProgressBar();

    final JButton cancelar = new JButton("Cancelar");

    /**
     * Volatile because the button sets it on the event thread while the generating thread reads
     * it; once false it never turns back to true.
     */
    private volatile boolean continua = true;

    public DialogCarregando(Frame pai) {
        super(pai, "Gerando MP3");
        barra.setStringPainted(true);
        cancelar.addActionListener(e -> continua = false);
        add(barra);
        add(cancelar, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(pai);
    }

    public void setBarTotal(int total) {
        barra.setMaximum(total);
    }

    public void contMaisUm() {
        barra.setValue(barra.getValue() + 1);
        // The label reads, for example, "2 de 3 frases"; setValue clamps to the maximum, so extra
        // calls stay at the total.
        barra.setString(barra.getValue() + " de " + barra.getMaximum() + " frases");
    }

    public boolean getContinua() {
        return continua;
    }
}
