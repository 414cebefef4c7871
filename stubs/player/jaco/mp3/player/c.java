/*
 * Stand-in for the listener of JACo MP3 Player (jaco.mp3.player), which no registry serves.
 */
package jaco.mp3.player;

public interface c {

    /** Called as each file of the play list starts playing. */
    void a();

    /** Called once playing ends or is stopped. */
    void b();
}
