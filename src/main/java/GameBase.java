import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The game: one sprite stepping back and forth at the middle of the screen.
public final class GameBase extends GameEngine {

	// The game's sprite — null until begin().

	public Sprite sprite;

	// Direction the sprite plays in, as given to setForward.

	private boolean forward;

	// Creates the sprite at the middle of the screen over the placeholder image,
	// starts it forward and starts the looped music.
	protected final void begin() {
		sprite = new Sprite(this, sprites, "walker", screenWidth / 2, screenHeight / 2, 0, 0, 0);
		try {
			// An IOException is swallowed, so the game still starts when /walker.png cannot be
			// read.
			sprite.image = Image.createImage("/walker.png");
		} catch (IOException e) {
		}
		forward = true;
		sprite.setForward(forward);
		new MidiPlayer(this, "music").playLooped(-1);
	}

	// Steps the sprite; at an end it plays the other way.
	protected final void step() {
		// advance() returns false at either end of the frames; flipping the direction there makes
		// the sprite walk back over the same frames instead of stopping.
		if (!sprite.advance()) {
			forward = !forward;
			sprite.setForward(forward);
		}
	}

	// Clears the background and draws the sprite.
	protected final void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, screenWidth, screenHeight);
		sprite.draw(g, 0, 0);
	}
}
