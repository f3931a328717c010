import static org.junit.Assert.assertEquals;

import org.junit.Test;

// The MIDlet as MicroEmulator starts it.
public class GameTest {

	// start reads the sprite table, and the game's sprite steps forward to its end, then back.
	@Test
	public void startReadsTheTableAndStepsTheSprite() throws InterruptedException {
		GameBase game = Host.midlet().game;
		assertEquals(1, game.spriteCount);
		assertEquals("walker", game.spriteNames[0]);
		assertEquals(176, game.screenWidth);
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
}
