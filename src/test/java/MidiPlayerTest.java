import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.media.Player;

import org.junit.Test;

// The engine's current MIDI as MidiPlayers take it over.
public class MidiPlayerTest {

	// playLooped on a second MidiPlayer releases the first and registers the second.
	@Test
	public void playLoopedReleasesTheCurrentMidi() {
		Host.midlet();
		// The engine is never init'd; only its midiPlayer slot is used. Host.midlet() runs first
		// so the emulator's media support is up.
		GameEngine engine = new GameBase();
		MidiPlayer first = new MidiPlayer(engine, "music");
		first.playLooped(1);
		assertSame(first, engine.midiPlayer);
		MidiPlayer second = new MidiPlayer(engine, "music");
		second.playLooped(1);
		// The second playLooped released the first MIDI's player.
		assertNull(first.player);
		assertSame(second, engine.midiPlayer);
		assertEquals(Player.STARTED, second.player.getState());
		second.release();
	}

	// A MIDI stopped, or stopped and released twice, throws nothing and gives way to the next playLooped.
	@Test
	public void stoppedMidiGivesWayToTheNext() {
		Host.midlet();
		GameEngine engine = new GameBase();
		MidiPlayer first = new MidiPlayer(engine, "music");
		first.playLooped(1);
		first.stop();
		// A second stop on an already stopped MIDI must not throw.
		first.stop();
		MidiPlayer second = new MidiPlayer(engine, "music");
		second.playLooped(1);
		assertSame(second, engine.midiPlayer);
		assertEquals(Player.STARTED, second.player.getState());
		second.release();
		// A second release must not throw and leaves no MIDI registered.
		second.release();
		assertNull(engine.midiPlayer);
	}

	// A resource that does not exist makes no throw and registers nothing.
	@Test
	public void missingResourceRegistersNothing() {
		Host.midlet();
		GameEngine engine = new GameBase();
		// No Player is made for a missing resource, so nothing replaces the engine's null.
		new MidiPlayer(engine, "missing").playLooped(1);
		assertNull(engine.midiPlayer);
	}
}
