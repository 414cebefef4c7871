/*
 * Holds one period-delimited piece of text: its start offset and length in the source text, and
 * the URL-ready chunks that Matraca.downMp3 appends, one request each, to site.
 */
package com.ok.matraca.ent;

public class Frase {

    String site = "http://translate.google.com/translate_tts?tl=pt_br&q=";

    int indexInicial;

    /**
     * Counted without \r and before text normalization.
     */
    int tamanho;

    String[] texto;

    public Frase(int indexInicial, int tamanho, String[] texto) {
        this.indexInicial = indexInicial;
        this.tamanho = tamanho;
        this.texto = texto;
    }

    public int getIndexInicial() {
        return indexInicial;
    }

    public void setIndexInicial(int indexInicial) {
        this.indexInicial = indexInicial;
    }

    public int getTamanho() {
        return tamanho;
    }

    public void setTamanho(int tamanho) {
        this.tamanho = tamanho;
    }

    public String[] getTexto() {
        return texto;
    }

    public void setTexto(String[] texto) {
        this.texto = texto;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    

}
