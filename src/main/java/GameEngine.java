import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The engine: the canvas the MIDlet shows, its game loop, the sprite table and the current MIDI.
public abstract class GameEngine extends Canvas implements Runnable {

	// Milliseconds between two ticks of the game loop.

	public static final int TICK = 100;

	// Canvas size, taken in init().

	public int screenWidth;

	public int screenHeight;

	// Sprite table read in init(): names and their offsets in sprites.data.

	public int spriteCount;

	public String[] spriteNames;

	public int[] spriteOffsets;

	// Reader of the sprite resource; each Sprite is given this one.

	public ResourceReader sprites;

	// MIDI currently playing or stopped — null when released.

	public MidiPlayer midiPlayer;

	// Thread of the running game loop — null when the loop ends.

	private volatile Thread loop;

	// Takes the canvas size, reads the sprite table from /sprites.vth, lets the
	// game begin, then shows the canvas on the MIDlet's display.
	public final void init(MIDlet midlet) {
		screenWidth = getWidth();
		screenHeight = getHeight();
		sprites = openResource("sprites");
		// The count is one unsigned byte, so the table holds at most 255 sprites; each entry is a
		// name followed by an int offset.
		spriteCount = sprites.readUnsignedByte();
		spriteNames = new String[spriteCount];
		spriteOffsets = new int[spriteCount];
		for (int i = 0; i < spriteCount; i++) {
			spriteNames[i] = sprites.readString();
			spriteOffsets[i] = sprites.readInt();
		}
		// begin() runs only once the table is filled, because a Sprite finds its frames by looking
		// its name up there.
		begin();
		Display.getDisplay(midlet).setCurrent(this);
	}

	// Plays a stopped current MIDI again and starts the game loop, unless each runs already.
	public final void resume() {
		// A null player marks a stopped MIDI, so a MIDI that is already playing is not restarted
		// when resume() is called twice.
		if (midiPlayer != null && midiPlayer.player == null) {
			midiPlayer.play();
		}
		// A non-null loop means a loop thread is already running, so a second resume() starts no
		// second thread.
		if (loop == null) {
			loop = new Thread(this);
			loop.start();
		}
	}

	// Ends the game loop and releases the current MIDI.
	public final void shutdown() {
		// Clearing loop makes run() leave at its next check; nothing interrupts the sleep, so it
		// can take up to one TICK.
		loop = null;
		if (midiPlayer != null) {
			midiPlayer.release();
		}
		midiPlayer = null;
	}

	// Resumes the game when the canvas is shown again.
	protected final void showNotify() {
		resume();
	}

	// Pauses the game loop and stops the current MIDI while the canvas is hidden.
	protected final void hideNotify() {
		loop = null;
		if (midiPlayer != null) {
			midiPlayer.stop();
		}
	}

	// Game loop: steps the game and repaints every TICK ms until the loop is ended.
	public final void run() {
		// Comparing with the current thread lets an old loop end even when a fast hide and show
		// has already started a new one.
		while (loop == Thread.currentThread()) {
			// The deadline is taken before step and paint, so their time counts toward the TICK; a
			// slow tick does not sleep at all.
			long next = System.currentTimeMillis() + TICK;
			step();
			repaint();
			// Waits until paint has run so that each tick draws once before the sleep.
			serviceRepaints();
			long wait = next - System.currentTimeMillis();
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	// Reads /name.vth with its 3-byte length header.
	public final ResourceReader openResource(String name) {
		return new ResourceReader(name, 0, 0);
	}

	// Screen x of a sprite's point from its position and anchor.
	public final int computeX(int x, int anchorX, int layer) {
		// layer is not used.
		return x - anchorX;
	}

	// Screen y of a sprite's point from its position and anchor.
	public final int computeY(int y, int anchorY, int layer) {
		return y - anchorY;
	}

	// Sets the game going once the sprite table is read.
	protected abstract void begin();

	// One tick of the game.
	protected abstract void step();
}
