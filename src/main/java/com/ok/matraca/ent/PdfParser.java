/*
 * Reads the whole text of a PDF file with PDFBox: the path is set first through
 * setEnderecoRecurso, then getConteudo loads the document and returns its extracted text.
 */
package com.ok.matraca.ent;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

public class PdfParser {

    String enderecoRecurso;

    public void setEnderecoRecurso(String enderecoRecurso) {
        this.enderecoRecurso = enderecoRecurso;
    }

    /**
     * @return o texto do PDF, ou null quando o arquivo nao pode ser lido.
     */
    public String getConteudo() {
        // The document is closed by try-with-resources whether or not extraction succeeds; with no
        // path set, new File(null) throws NullPointerException, which this catch does not handle.
        try (PDDocument documento = Loader.loadPDF(new File(enderecoRecurso))) {
            // A fresh PDFTextStripper with default settings extracts every page in page order.
            return new PDFTextStripper().getText(documento);
        } catch (IOException ex) {
            // Read and parse failures are logged and turned into null, so callers check for null
            // instead of catching.
            Logger.getLogger(PdfParser.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }
}
