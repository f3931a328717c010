import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The MIDlet as MicroEmulator starts it; the last test destroys it, so the tests run by name.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

	// start reads the sprite table, and the game's sprite steps forward to its end, then back.
	@Test
	public void startReadsTheTableAndStepsTheSprite() throws InterruptedException {
		GameBase game = Host.midlet().game;
		assertEquals(1, game.spriteCount);
		assertEquals("walker", game.spriteNames[0]);
		// The emulator's screen is 176 pixels wide.
		assertEquals(176, game.screenWidth);
		// Polls for up to 5 s (500 × 10 ms) for the frame to drop below last. Backward play starts
		// from the end frame, so its first step is last − 1.
		int last = game.sprite.frameCount - 1;
		int previous = game.sprite.frame;
		int turnedTo = -1;
		for (int i = 0; i < 500 && turnedTo < 0; i++) {
			Thread.sleep(10);
			int frame = game.sprite.frame;
			if (previous == last && frame < last) {
				turnedTo = frame;
			}
			previous = frame;
		}
		assertEquals(last - 1, turnedTo);
	}

	// The game's looped music plays after start, stops while the canvas is hidden, plays again
	// when it is shown, once, and is released with the MIDlet.
	@Test
	public void stopsAndPlaysTheMusicWithTheCanvasAndReleasesIt() throws InterruptedException {
		// Named so it sorts after the other test, since it destroys the MIDlet.
		start midlet = Host.midlet();
		GameBase game = midlet.game;
		MidiPlayer music = game.midiPlayer;
		assertEquals(Player.STARTED, music.player.getState());
		// Showing a Form hides the canvas. The notify arrives asynchronously, so the loops poll
		// for up to 2 s.
		Display.getDisplay(midlet).setCurrent(new Form("hidden"));
		for (int i = 0; i < 200 && music.player != null; i++) {
			Thread.sleep(10);
		}
		assertNull(music.player);
		assertSame(music, game.midiPlayer);
		Display.getDisplay(midlet).setCurrent(game);
		for (int i = 0; i < 200 && music.player == null; i++) {
			Thread.sleep(10);
		}
		Player playing = music.player;
		assertEquals(Player.STARTED, playing.getState());
		// A second startApp must keep the same Player, which checks resume()'s guard.
		midlet.startApp();
		assertSame(playing, music.player);
		midlet.destroyApp(true);
		assertNull(music.player);
		assertNull(game.midiPlayer);
	}
}
