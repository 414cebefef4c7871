/*
 * Returns the text that PdfParser gives for the resource at the given address.
 */
package com.ok.matraca.ent;

public class ImportaPdf {

	




	public static String importarPDF(String endereco) {
		
		PdfParser pdf = new PdfParser();
		pdf.setEnderecoRecurso(endereco);
		
        return pdf.getConteudo();
	}
	
	
}
