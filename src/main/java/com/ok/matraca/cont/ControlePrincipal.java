/*
 * Clears the temporary tempMatr folder, then runs an update check and opens the window. If
 * VerificaAtualizacao returns an address, the user is asked whether to download the new version,
 * and that address is opened on "Baixar Agora". A PrincipalView is then built and shown. It is
 * kept in the static janela field, which Matraca reads through getJanela.
 */
package com.ok.matraca.cont;

import com.ok.matraca.ent.VerificaAtualizacao;
import com.ok.matraca.view.PrincipalView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class ControlePrincipal 

{

    public static final String vercao = "0.56";
    
    /**
     * Null until main reaches the constructor call below. Matraca uses this window to highlight
     * and clear sentence selections.
     */
    static PrincipalView janela;

    /**

     * @param args the command line arguments

     */

    public static void main(String[] args) {
        
        // Removes the same folder that Matraca.montaArquivoNome fills with per-sentence mp3 files,
        // so files from earlier runs are gone. The boolean result is ignored.
        String temp = System.getProperty("java.io.tmpdir");
        deleteDir(new File(temp, "tempMatr"));

        try {
            String endNovaVercao = VerificaAtualizacao.estaAtualizado();
            if(endNovaVercao != null){

                Object[] options = {"Baixar Agora","Mais tarde"};
                int i = JOptionPane.showOptionDialog(null,
                                                "Existe uma nova verção do Matraca. Deseja baixa-la agora?",
                                                "Atualização de verção",
                                                JOptionPane.YES_NO_OPTION,
                                                JOptionPane.QUESTION_MESSAGE,
                                                null,
                                                options,
                                                options[0]);

                // YES_OPTION equals 0, the index of "Baixar Agora". Choosing "Mais tarde" or
                // closing the dialog opens nothing.
                if(i == JOptionPane.YES_OPTION)VerificaAtualizacao.openURL(endNovaVercao);
            }
        } catch (FileNotFoundException ex) {
            // Update-check failures are only logged, and startup goes on to the window.
            Logger.getLogger(ControlePrincipal.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(ControlePrincipal.class.getName()).log(Level.SEVERE, null, ex);
        }
        janela = new PrincipalView();
        janela.setVisible(true);

    }

    public static PrincipalView getJanela(){
        return janela;
    }

    public static void setJanela(PrincipalView janela) {
        ControlePrincipal.janela = janela;
    }
    
    /**
     * Deletes depth-first, children before their directory. The first child that fails stops the
     * walk and returns false, leaving the rest in place. A plain file is just deleted.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i=0; i<children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it
        return dir.delete();
    }

}
