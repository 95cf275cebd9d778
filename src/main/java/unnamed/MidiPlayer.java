/*
 * Plays bundled MIDI resources from /audio/ through the MMAPI Manager. Background music has its
 * own stream and player: playLoop builds a looping player for a track without starting it, play
 * realizes, prefetches and starts it, and halt stops it. Each playEffect call closes the previous
 * effect stream and player and starts a new one. playEffect and vibrate do nothing while
 * GameResources.effectsOn is false.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MidiPlayer {

	private InputStream loopStream;
	private Player loopPlayer;

	private InputStream effectStream;
	private Player effectPlayer;

	/**
	 * Does nothing while effectsOn is false. The vibration runs on its own thread.
	 */
	public final void vibrate(int millis) {
		if (!GameResources.effectsOn) {
			return;
		}

		new Thread(new VibrateTask(this, millis)).start();
	}

	public final void playEffect(final String midiName) {
		if (!GameResources.effectsOn) {
			return;
		}

		// Locking on this stops two effect calls from closing or replacing effectStream and
		// effectPlayer at the same time.
		synchronized (this) {
			if (this.effectStream != null) {
				try {
					this.effectStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			this.effectStream = this.getClass().getResourceAsStream(
					"/audio/" + midiName);
			try {
				// 关闭之前的资源，并创建一个新的源
				if (this.effectPlayer != null) {
					this.effectPlayer.close();
				}
				this.effectPlayer = Manager.createPlayer(this.effectStream,
						"audio/midi");

				this.effectPlayer.start();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
	}

    public final void playLoop(final int track) {
        // close previous resources
        if (this.loopStream != null) {
                try {
                        this.loopStream.close();
                } catch (IOException e) {
                        e.printStackTrace();
                }
        }

        // The track number names the file, so track 3 loads /audio/3.mid.
        this.loopStream = this.getClass().getResourceAsStream(
                        "/audio/" + track + ".mid");
        try {
                // close previous player
                if (this.loopPlayer != null) {
                        this.loopPlayer.close();
                        this.loopPlayer = null;
                }

                this.loopPlayer = Manager.createPlayer(this.loopStream,
                                "audio/midi");
            // A loop count of -1 repeats the track without end once play starts it.
            this.loopPlayer.setLoopCount(-1);
        } catch (IOException e) {
                e.printStackTrace();
        } catch (MediaException e) {
                e.printStackTrace();

                if (this.loopPlayer != null) {
                        this.loopPlayer.close();
                }
                this.loopPlayer = null;
        }
}

	public final void play() {
		if (this.loopPlayer != null) {
			try {
				this.loopPlayer.realize();
				this.loopPlayer.prefetch();
				this.loopPlayer.start();
			} catch (MediaException e) {
				e.printStackTrace();

				// After a failure the player is dropped, so play and halt do nothing until the
				// next playLoop.
				this.loopPlayer.close();
				this.loopPlayer = null;
			}
		}
	}

	public final void halt() {
		if (this.loopPlayer != null) {
			try {
				// stop keeps the player, so a later play can start it again.
				this.loopPlayer.stop();
			} catch (MediaException e) {
			}
		}
	}
}
