/*
 * Stand-in for JACo MP3 Player (jaco.mp3.player), which no registry serves: only what Matraca calls.
 * Decodes with JLayer; where no sound line can be had, waits each frame's own play time instead.
 */
package jaco.mp3.player;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

public class MP3Player {

    private final List<File> playList = new CopyOnWriteArrayList<File>();

    private final List<c> listeners = new CopyOnWriteArrayList<c>();

    private volatile boolean parado;

    private Thread tocando;

    public void addMP3PlayerListener(c listener) {
        listeners.add(listener);
    }

    public void addToPlayList(File arquivo) {
        playList.add(arquivo);
    }

    public synchronized void play() {
        if (tocando == null) {
            tocando = new Thread(new Runnable() {
                public void run() {
                    for (int i = 0; !parado && i < playList.size(); i++) {
                        for (c listener : listeners) {
                            listener.a();
                        }
                        try {
                            toca(playList.get(i));
                        } catch (Exception ex) {
                            Logger.getLogger(MP3Player.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    for (c listener : listeners) {
                        listener.b();
                    }
                }
            });
            tocando.setDaemon(true);
            tocando.start();
        }
    }

    public void stop() {
        parado = true;
    }

    private void toca(File arquivo) throws Exception {
        Bitstream bitstream = new Bitstream(new BufferedInputStream(new FileInputStream(arquivo)));
        Decoder decoder = new Decoder();
        SourceDataLine linha = null;
        boolean semLinha = false;
        long fim = System.nanoTime();
        try {
            Header header;
            while (!parado && (header = bitstream.readFrame()) != null) {
                SampleBuffer amostras = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                bitstream.closeFrame();
                if (linha == null && !semLinha) {
                    try {
                        AudioFormat formato = new AudioFormat(decoder.getOutputFrequency(), 16, decoder.getOutputChannels(), true, false);
                        linha = AudioSystem.getSourceDataLine(formato);
                        linha.open(formato);
                        linha.start();
                    } catch (Exception semSom) {
                        linha = null;
                        semLinha = true;
                    }
                }
                if (linha != null) {
                    short[] s = amostras.getBuffer();
                    byte[] bytes = new byte[amostras.getBufferLength() * 2];
                    for (int i = 0; i < amostras.getBufferLength(); i++) {
                        bytes[2 * i] = (byte) s[i];
                        bytes[2 * i + 1] = (byte) (s[i] >> 8);
                    }
                    linha.write(bytes, 0, bytes.length);
                } else {
                    fim += (long) (header.ms_per_frame() * 1000000);
                    long espera = (fim - System.nanoTime()) / 1000000;
                    if (espera > 0) {
                        Thread.sleep(espera);
                    }
                }
            }
            if (linha != null && !parado) {
                linha.drain();
            }
        } finally {
            if (linha != null) {
                linha.close();
            }
            bitstream.close();
        }
    }
}
