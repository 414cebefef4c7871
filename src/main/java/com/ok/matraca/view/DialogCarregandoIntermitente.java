/*
 * Indeterminate "Carregando..." dialog that PrincipalView shows before speaking and hands to
 * Matraca.fala; it has no buttons, and its bar shows activity rather than progress.
 */
package com.ok.matraca.view;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class DialogCarregandoIntermitente extends JDialog {

    public DialogCarregandoIntermitente(Frame pai) {
        super(pai, "Matraca");
        JProgressBar barra = new JProgressBar();
        barra.setIndeterminate(true);
        add(new JLabel("Carregando..."), BorderLayout.NORTH);
        add(barra);
        pack();
        setLocationRelativeTo(pai);
    }
}
