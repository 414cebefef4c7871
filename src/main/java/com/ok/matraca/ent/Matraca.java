/*
 * Turns text into speech audio fetched over HTTP. getFrases splits the text at periods, rejoins
 * split numbers and normalizes it. It cuts each piece into URL-ready chunks of at most 100
 * characters and records the piece's offset and length as a Frase. fala downloads pieces into temp
 * files three at a time, queues them on an MP3Player and highlights the playing piece in the
 * window. geraMp3 writes the pieces into one file with a progress dialog. fala resets the shared
 * fields cont, vai, repoduzindo, frases and para, which its loop, the player listener and
 * paraDeFalar read and set.
 */
package com.ok.matraca.ent;

import com.ok.matraca.cont.ControlePrincipal;
import com.ok.matraca.view.DialogCarregando;
import com.ok.matraca.view.DialogCarregandoIntermitente;

import jaco.mp3.player.MP3Player;
import jaco.mp3.player.c;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Matraca {

    /**
     * Used by montaUrl and montaUrls; downMp3 uses the copy each Frase carries instead.
     */
    public static String site = "http://translate.google.com/translate_tts?tl=pt_br&q=";

    /**
     * Replaced on each fala call; paraDeFalar stops whichever player is current.
     */
    MP3Player player = new MP3Player();

    /**
     * Counts calls to the listener's a(). Every second call resets it and sets vai, letting fala
     * download its next batch.
     */
    int cont = 0;

    /**
     * Gate for fala's loop: when true, one batch of up to three pieces is downloaded, and then it
     * stays false until the listener sets it again.
     */
    boolean vai = true;

    /**
     * Index of the next piece to highlight, advanced on each call to a().
     */
    int repoduzindo = 0;

    List<Frase> frases;

    /**
     * Set by paraDeFalar and checked by fala's loop on each pass.
     */
    boolean para = false;

    public void reproduzindo(int x) {
        ControlePrincipal.getJanela().selecionaFrase(frases.get(x));
    }

    public void fala(DialogCarregandoIntermitente d, int init, String texto) throws CustomException{
        para = false;
        repoduzindo = 0;
        cont = 0;
        vai = true;
        player = new MP3Player();

        player.addMP3PlayerListener(new c() {

            // Each call moves the highlight to the next piece, and every second call also re-arms
            // vai.
            public void a() {
                cont++;
                if (cont > 1) {
                    cont = 0;
                    vai = true;
                }
                reproduzindo(repoduzindo);
                repoduzindo++;
            }

            public void b() {
                System.out.println("b");
            }

        });

        if (texto != null && !texto.equals("")) {
            frases = getFrases(init, texto);
            System.out.println("Total de frases: " + frases.size());

            int i = 0;
            int ate = 0;
            // With an empty piece list, ate and size are both 0, so the loop never runs.
            while (ate != frases.size() && !para) {
                if (vai) {
                    vai = false;
                    

                    // The last batch is shorter: with 7 pieces the batch ends are 3, 6, then 7.
                    if(i + 3 < frases.size()){
                        ate = i + 3;
                    } else{
                        ate = frases.size();
                    }

                    for (int j = i; j < ate; j++) {

                        Frase frase = frases.get(j);
                        downMp3(d, frase);
                        addReproduz(frase);

                        // i counts pieces already handled, so only the very first piece starts
                        // playback and closes the dialog. Later files are just queued.
                        if (i == 0) {
                            player.play();
                            d.dispose();
                        }
                        i++;
                    }

                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    Logger.getLogger(Matraca.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        d.dispose();
    }

    public void geraMp3(DialogCarregando d, String arquivo, String texto) throws CustomException {
        if (texto != null && !texto.equals("")) {
            frases = getFrases(0, texto);
            // The progress total is the piece count; downMp3 advances it once per finished piece.
            d.setBarTotal(frases.size());

            downMp3(arquivo, d, frases);
        }
        d.dispose();
    }

    /**
     * Setting para makes fala's loop end at its next check.
     */
    public synchronized void paraDeFalar() {
        para = true;
        player.stop();
        ControlePrincipal.getJanela().limpaSelecao();
    }

    /**
     * Rejoins pieces that the period split cut inside numbers. Each later piece that is only
     * digits or empty, with commas removed, is appended to the last kept piece with the period
     * restored. Example: "Nota 7.5" gives "Nota 7" and "5", which become "Nota 7.5" again; "a..b"
     * becomes "a." and "b".
     */
    private String[] arrumaJuntaTrexos(String[] trexos){
        List<String> lista = new ArrayList<String>();
        for (int i = 0; i < trexos.length; i++) {
            lista.add(trexos[i]);
        }
        int ultimoValido = 0;

        List<Integer> remover = new ArrayList<Integer>();
        for (int i = 0; i < lista.size(); i++) {
            String string = lista.get(i);
            if (i != 0) {
                if (isDigit(string.replaceAll(",", ""))) {
                    String ultimo = lista.get(ultimoValido);
                    lista.set(ultimoValido, ultimo + "." + string);
                    // Inserting at the front makes removal run in descending index order, so
                    // earlier removals never shift pending ones. r is an int, so remove treats it
                    // as an index.
                    remover.add(0, i);
                } else {
                    ultimoValido = i;
                }
            }
        }

        for (int r : remover) {
            lista.remove(r);
        }

        String[] ret = new String[lista.size()];
        for (int i = 0; i < lista.size(); i++) {
            ret[i] = lista.get(i);
        }
        return ret;
    }

    public boolean isDigit(String s) {
        // The * also matches the empty string, so "" counts as digits.
        return s.matches("[0-9]*");
    }

    /**
     * Retorna uma List com todas as Frases do texto.
     * 
     * @param init position inicial refernte ao documento.
     * @param texto String a ser analizado
     * @return List de Frase.
     */
    public List<Frase> getFrases(int init, String texto) {
        // Splitting drops the periods and any trailing empty pieces.
        String[] trexos = texto.split("\\.");
        trexos = arrumaJuntaTrexos(trexos);
        List<Frase> frases = new ArrayList<Frase>();
        int inicial = init;
        for (int i = 0; i < trexos.length; i++) {
            String trexo = trexos[i];
            // Measured before arrumaTextoAntes changes the length (for example "ç" becomes "ss"),
            // so offsets refer to the original text without \r.
            int tamanhoTrexo = tamanhoCaractere(trexo);
            trexo = arrumaTextoAntes(trexo);
            StringBuilder sbTrexo = new StringBuilder(trexo);

            List<String> strings = new ArrayList<String>();
            String f = getFrase(sbTrexo);
            while (f != null) {
                if (!f.equals("")) {
                    strings.add(f);
                }
                f = getFrase(sbTrexo);
            }

            // A piece with no non-empty chunks yields no Frase, but its length still advances the
            // offset.
            if (!strings.isEmpty()) {
                String[] s = new String[strings.size()];
                for (int j = 0; j < strings.size(); j++) {
                    s[j] = strings.get(j);
                }
                Frase frase = new Frase(inicial, tamanhoTrexo, s);
                frases.add(frase);
            }

            // The + 1 covers the removed period. Example: init 0 with "Oi. Tudo bem" gives
            // Frase(0, 2) for "Oi" and Frase(3, 9) for " Tudo bem".
            inicial = inicial + tamanhoTrexo + 1;
        }
        return frases;
    }

    public int tamanhoCaractere(String texto) {
        return texto.replace("\r", "").length();
    }

    public String montaUrl(String texto) {
        return site + texto;
    }

    public void addReproduz(Frase frase) {
        // The file name is built from offset and length exactly as downMp3 builds it, for example
        // "3-9.mp3".
        player.addToPlayList(new File(montaArquivoNome(frase.getIndexInicial() + "-" + frase.getTamanho())));
    }

    public void downMp3(DialogCarregandoIntermitente d, Frase frase) throws CustomException {
        try {
            // Every chunk of the piece is appended to this one file, so the responses end up back
            // to back.
            FileOutputStream out = new FileOutputStream(new File(montaArquivoNome(frase.getIndexInicial() + "-" + frase.getTamanho())));

            byte[] buffer = new byte[4096];
            long t;



            for (int i = 0; i < frase.getTexto().length; i++) {
                String texto = frase.getTexto()[i];



                URL url = new URL(frase.getSite() + texto);
                HttpURLConnection httpcon = (HttpURLConnection) url.openConnection();
                httpcon.addRequestProperty("User-Agent",this.getNavegador() + "/0.06");
                httpcon.connect();

                InputStream in = httpcon.getInputStream();

                int len;
                t = System.currentTimeMillis();
                // Copying stops at end of stream or once 5000 ms have passed since this chunk
                // began. The time is checked only after each read returns.
                while (((len = in.read(buffer)) > 0) && (System.currentTimeMillis() - t) <= 5000) {
                    out.write(buffer, 0, len);
                }
                httpcon.disconnect();


            }


            out.close();
        } catch (MalformedURLException ex) {
            d.dispose();
            Logger.getLogger(Matraca.class.getName()).log(Level.SEVERE, null, ex);
            throw new CustomException("Desculpe-nos o transtorno.\nO servidor esta fora devido ao grande numero de conexões.\nTente novamente mais tarde.", CustomException.ERRO, ex.getMessage());
        } catch (IOException ex) {
            d.dispose();
            Logger.getLogger(Matraca.class.getName()).log(Level.SEVERE, null, ex);
            throw new CustomException("Desculpe-nos o transtorno.\nO servidor esta fora devido ao grande numero de conexões.\nTente novamente mais tarde.", CustomException.ERRO, ex.getMessage());
        }

    }

     public void downMp3(String arquivo, DialogCarregando diagog, List<Frase> frases) throws CustomException {
        try {

            FileOutputStream out = new FileOutputStream(new File(arquivo));
            byte[] buffer = new byte[4096];
            long t;

            for(Frase frase : frases){
                // Checked once per piece, so a cancel keeps the pieces already written and closes
                // the file normally.
                if(!diagog.getContinua()){
                    diagog.dispose();
                    break;
                }
                
                for (int i = 0; i < frase.getTexto().length; i++) {
                    String texto = frase.getTexto()[i];
                    URL url = new URL(frase.getSite() + texto);
                    HttpURLConnection httpcon = (HttpURLConnection) url.openConnection();
                    httpcon.addRequestProperty("User-Agent", this.getNavegador() + "/0.06");
                    httpcon.setRequestProperty("Cookie", "foo=bar");
                    httpcon.connect();

                    InputStream in = httpcon.getInputStream();
                    int len;
                    t = System.currentTimeMillis();
                    while (((len = in.read(buffer)) > 0) && (System.currentTimeMillis() - t) <= 5000) {
                        out.write(buffer, 0, len);
                    }
                    httpcon.disconnect();


                }
                diagog.contMaisUm();
            }
            
            out.close();
        } catch (MalformedURLException ex) {
            // On failure, the partly written output file is removed before the exception is
            // thrown.
            new File(arquivo).delete();
            diagog.dispose();
            System.out.println("erro: " + ex.getMessage());
            throw new CustomException("Desculpe-nos o transtorno.\nO servidor esta fora devido ao grande numero de conexões.\nTente novamente mais tarde.", CustomException.ERRO, ex.getMessage());
        } catch (IOException ex) {
            new File(arquivo).delete();
            diagog.dispose();
            System.out.println("erro: " + ex.getMessage());
            throw new CustomException("Desculpe-nos o transtorno.\nO servidor esta fora devido ao grande numero de conexões.\nTente novamente mais tarde.", CustomException.ERRO, ex.getMessage());
        }


    }

    public String getNavegador() {
        String letras = "ABCDEFGHIJKLMNOPQRSTUVYWXZ";
        Random random = new Random();
        String armazenaChaves = "";
        int index = -1;

        for (int i = 0; i < 9; i++) {

            // nextInt(25) yields 0 to 24, so letters come only from the first 25 characters of
            // letras.
            index = random.nextInt(letras.length() - 1);
            armazenaChaves += letras.charAt(index);

        }
        System.out.println("Navegador"+ armazenaChaves);
        return armazenaChaves;
    }

    /**
     * Builds <tmpdir>/tempMatr/<nome>.mp3, creating the folder if needed. ControlePrincipal
     * deletes this folder at startup.
     */
    public String montaArquivoNome(String nome) {

        String temp = System.getProperty("java.io.tmpdir");
        File f = new File(temp, "tempMatr");
        f.mkdirs();
        System.out.println("temp: " + temp);
        return new File(f, nome + ".mp3").getPath();
    }

    public String[] montaUrls(String texto) {

        texto = arrumaTextoAntes(texto);

        StringBuilder textoSB = new StringBuilder(texto);

        List<String> frases = new ArrayList<String>();
        System.out.println("Tamanho Texto: " + texto.length());
        String frase = getFrase(textoSB);
        while (frase != null) {
            if (!frase.equals("")) {

                frases.add(site + frase);
            }
            frase = getFrase(textoSB);
        }

        String[] retorno = new String[frases.size()];
        for (int i = 0; i < frases.size(); i++) {
            retorno[i] = frases.get(i);

        }
        return retorno;
    }

    /**
     * Removes the next chunk from the front of texto and returns it, or returns null once texto is
     * empty. Within a window of at most 100 characters, a leading '-' or '"' forms a one-character
     * chunk. Otherwise the chunk ends just before the first such character. A full 100-character
     * window is cut after its later comma or period, or else after its last space.
     */
    public String getFrase(StringBuilder texto) {


        String retorno = null;

        if (texto.length() == 0) {
            return null;
        }

        StringBuilder frase;

        if (texto.length() > 100) {
            frase = new StringBuilder(texto.substring(0, 100));
        } else {
            frase = new StringBuilder(texto.substring(0, texto.length()));
        }

        int fim = -1;

        if (frase.charAt(0) == '-' || frase.charAt(0) == '"') {
            fim = 1;
        }

        if (fim == -1) {
            int primeiroAspas = getPrimeiroChar(frase, '"');
            int primeiroTravecao = getPrimeiroChar(frase, '-');
            if (primeiroAspas != -1 || primeiroTravecao != -1) {
                // Index 0 is handled above, so each found index is at least 1. Example: "bom-dia"
                // gives fim 3, so the chunks are "bom", "-" and then "dia".
                fim = menorValorMaiorQueZero(primeiroAspas, primeiroTravecao);
            }
        }


        if (frase.length() >= 100 && fim == -1) {
            int ultimoVirgula = getUltimoChar(frase, ',');
            int ultimoPonto = getUltimoChar(frase, '.');
            int ultimoEspaco = getUltimoChar(frase, ' ');
            if (ultimoVirgula == -1 && ultimoPonto == -1) {

                if (ultimoEspaco != -1) {
                    fim = ultimoEspaco + 1;
                }
            } else if (ultimoVirgula < ultimoPonto) {
                fim = ultimoPonto + 1;
            } else {
                fim = ultimoVirgula + 1;
            }
        }

        // Taken whole when no cut point exists: a window shorter than 100 characters, or 100
        // characters with no comma, period or space.
        if (fim == -1) {

            fim = frase.length();
        }
        retorno = frase.substring(0, fim);

        if (retorno != null) {

            texto.delete(0, retorno.length());


            // Spaces are stripped only when more than one character remains. A lone trailing space
            // therefore becomes its own chunk, which arrumaFrase trims to "" and callers skip.
            if (texto.length() > 1) {
                while (texto.length() > 0 && texto.charAt(0) == ' ') {
                    texto.deleteCharAt(0);
                }
            }
            retorno = arrumaFrase(retorno);
            return retorno.replaceAll(" ", "%20");

        }
        return null;
    }

    /**
     * Returns the smallest argument above zero, or Integer.MAX_VALUE if none is above zero.
     * Example: (-1, 7) gives 7.
     */
    public int menorValorMaiorQueZero(int... valor) {
        int menor = Integer.MAX_VALUE;
        for (int i : valor) {
            if (i > 0 && i < menor) {
                menor = i;
            }
        }

        return menor;
    }

    /**
     * Curly quotes become straight first, so the last step turns them into " aspas " as well.
     * "ção" and "ções" are handled before the lone "ç".
     */
    public String arrumaTextoAntes(String texto) {
        texto = texto.replaceAll("“", "\"");
        texto = texto.replaceAll("”", "\"");
        texto = texto.replaceAll(" ", " ");
        texto = texto.replaceAll("–", "-");
        texto = texto.replaceAll("—", "-");
        texto = texto.replaceAll("ção", "ssao");
        texto = texto.replaceAll("ções", "ssoes");
        texto = texto.replaceAll("ç", "ss");
        texto = texto.replaceAll("\"", " aspas ");
        return texto;
    }

    
    public String arrumaFrase(String s) {

        String aux = s;

        aux = aux.replaceAll("\n", " ");
        aux = aux.replaceAll("\r", " ");
        aux = aux.replaceAll("\t", " ");

        



        aux = aux.replaceAll("[àáãâ]", "a");
        aux = aux.replaceAll("[èéêë]", "e");
        aux = aux.replaceAll("[ìíîï]", "i");
        aux = aux.replaceAll("[òóõô]", "o");
        aux = aux.replaceAll("[ùúû]", "u");
        aux = aux.replaceAll("ç", "c");

        aux = aux.replaceAll("[ÀÁÃÂ]", "A");
        aux = aux.replaceAll("[ÈÉÊË]", "E");
        aux = aux.replaceAll("[ÌÍÎÏ]", "I");
        aux = aux.replaceAll("[ÒÓÕÔ]", "O");
        aux = aux.replaceAll("[ÙÚÛ]", "U");
        aux = aux.replaceAll("Ç", "C");

        // Looped because one pass over three spaces leaves two: "   " becomes "  ", then " ".
        while (aux.contains("  ")) {
            aux = aux.replaceAll("  ", " ");
        }

        aux = aux.trim();

        return aux;
    }

    public int getUltimoChar(StringBuilder str, char c) {
        int retorno = -1;

        for (int i = str.length() - 1; i >= 0; i--) {
            char cs = str.charAt(i);
            if (cs == c) {
                return i;
            }
        }

        return retorno;
    }

    public int getPrimeiroChar(StringBuilder str, char c) {
        int retorno = -1;

        // Stops before the last position, so a match only in the final character returns -1.
        for (int i = 0; i < str.length() - 1; i++) {

            char cs = str.charAt(i);
            if (cs == c) {
                return i;
            }
        }
        return retorno;
    }
}
