/*
 * Tests Matraca's frase splitting and encoding, PDF import through ImportaPdf and the update check
 * against ServicoTeste.
 */
package com.ok.matraca.ent;

import static org.junit.Assert.*;

import com.ok.matraca.ServicoTeste;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.Test;

public class MatracaTest {

    @Test
    public void frasesCobremOTextoEJuntamNumeros() {
        String texto = "Custa 3.5. Depois\nvem a outra.";
        // With start offset 10, frase offsets are absolute: the first starts at 10, and
        // subtracting 10 from the second's offset locates it in texto.
        List<Frase> frases = new Matraca().getFrases(10, texto);
        assertEquals(2, frases.size());
        assertEquals(10, frases.get(0).getIndexInicial());
        // The dot inside 3.5 does not end a frase, and the closing dot is not counted in the size.
        assertEquals("Custa 3.5", texto.substring(0, frases.get(0).getTamanho()));
        // Spaces in the text sent out become %20.
        assertArrayEquals(new String[] {"Custa%203.5"}, frases.get(0).getTexto());
        // The second frase keeps its leading space and the newline and ends before its dot.
        assertEquals(" Depois\nvem a outra", texto.substring(frases.get(1).getIndexInicial() - 10,
                frases.get(1).getIndexInicial() - 10 + frases.get(1).getTamanho()));
    }

    @Test
    public void fraseLongaCortadaSemAcentos() {
        // The asserts show a cut after the opening clause's comma, then a part of 12 words, and
        // the remaining 8 words in a third part, with accents replaced (ç to ss, ã to a, ú to u, é
        // to e).
        String longa = "Ação número um é longa, " + String.join(" ", Collections.nCopies(20, "palavra"));
        String[] partes = new Matraca().getFrases(0, longa).get(0).getTexto();
        assertEquals("Assao%20numero%20um%20e%20longa,", partes[0]);
        assertEquals(String.join("%20", Collections.nCopies(12, "palavra")), partes[1]);
        assertEquals(3, partes.length);
    }

    @Test
    public void importaOTextoDoPdf() throws Exception {
        // A real two-page PDF is built so the order of pages in the extracted text can be checked.
        File pdf = File.createTempFile("matraca", ".pdf");
        try (PDDocument documento = new PDDocument()) {
            for (String pagina : Arrays.asList("Primeira pagina", "Segunda pagina")) {
                PDPage page = new PDPage();
                documento.addPage(page);
                try (PDPageContentStream conteudo = new PDPageContentStream(documento, page)) {
                    conteudo.beginText();
                    // A standard 14 font needs no embedded font file.
                    conteudo.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                    conteudo.newLineAtOffset(50, 700);
                    conteudo.showText(pagina);
                    conteudo.endText();
                }
            }
            documento.save(pdf);
        }
        String texto = ImportaPdf.importarPDF(pdf.getPath());
        // The extracted text is the failure message, so a bad extraction can be seen in the
        // report.
        assertTrue(texto, texto.indexOf("Primeira pagina") < texto.indexOf("Segunda pagina"));

        File naoPdf = File.createTempFile("matraca", ".pdf");
        Files.write(naoPdf.toPath(), "nao sou um pdf".getBytes());
        // A file with a .pdf suffix but no PDF content gives null instead of throwing.
        assertNull(ImportaPdf.importarPDF(naoPdf.getPath()));
    }

    @Test
    public void verificaAtualizacao() throws Exception {
        // As proxy, ServicoTeste answers the fixed update address from loopback.
        ServicoTeste servico = new ServicoTeste(1);
        // 0.57 is above the local 0.56 and returns the second line; 0.56, equal, gives null.
        servico.atualizacao = "0.57\nhttp://matraca.ok.com/matraca-0.57.jar\n";
        assertEquals("http://matraca.ok.com/matraca-0.57.jar", VerificaAtualizacao.estaAtualizado());
        servico.atualizacao = "0.56\nhttp://matraca.ok.com/matraca-0.56.jar\n";
        assertNull(VerificaAtualizacao.estaAtualizado());
        servico.para();
    }
}
