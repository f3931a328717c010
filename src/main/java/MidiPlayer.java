import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

// Plays a MIDI resource through JSR 135; the engine keeps track of the one currently playing.
public final class MidiPlayer {

	// Engine that holds the currently playing MIDI.

	private GameEngine engine;

	// JSR 135 Player — null when stopped or not yet created.

	public Player player;

	// MIDI bytes loaded through the engine.

	private ResourceReader data;

	// Loop count from the last playLooped() call, reused by play().

	private int loopCount;

	// Loads the named MIDI resource through the engine.

	public MidiPlayer(GameEngine eng, String resourceName) {
		// The resource is read once here, and every play() or playLooped() builds a new stream
		// over these same bytes.
		engine = eng;
		data = engine.openResource(resourceName);
	}

	// Stores the loop count, releases the engine's current MIDI, then creates,
	// prefetches and starts a player for this one and registers it as current.
	// Failures are ignored.

	public final void playLooped(int loopCount) {
		try {
			this.loopCount = loopCount;
			if (engine.midiPlayer != null) {
				// Only one MIDI plays at a time. If this object is already current, its own player
				// is closed here before the new one is made.
				engine.midiPlayer.release();
			}
			// Only the first data.length bytes of the buffer are played.
			player = Manager.createPlayer(new ByteArrayInputStream(data.data, 0, data.length), "audio/midi");
			player.realize();
			// The loop count is set before prefetch and start, because JSR 135 rejects
			// setLoopCount on a started player.
			player.setLoopCount(loopCount);
			player.prefetch();
			player.start();
			// This object is registered only after start succeeds. On an exception the engine
			// keeps whatever it held before.
			engine.midiPlayer = this;
		} catch (Exception e) {
		}
	}

	// Same as playLooped with the stored loop count, but does not release the
	// engine's current MIDI first.

	public final void play() {
		try {
			player = Manager.createPlayer(new ByteArrayInputStream(data.data, 0, data.length), "audio/midi");
			player.realize();
			player.setLoopCount(loopCount);
			player.prefetch();
			player.start();
			engine.midiPlayer = this;
		} catch (Exception e) {
		}
	}

	// Stops and closes the player but leaves it registered as the engine's current MIDI.

	public final void stop() {
		try {
			if (player != null) {
				player.stop();
				player.close();
			}
			player = null;
		} catch (MediaException e) {
		}
	}

	// Stops and closes the player and clears the engine's current MIDI.

	public final void release() {
		try {
			if (player != null) {
				player.stop();
				player.close();
			}
			// If stop() or close() throws, the engine reference and player are both left as they
			// were.
			engine.midiPlayer = null;
			player = null;
		} catch (MediaException e) {
		}
	}
}
