import javax.microedition.midlet.MIDlet;

// MIDlet entry point; delegates the lifecycle to the game engine.
public class start extends MIDlet {

	public GameBase game;

	/**
	 * The engine is created and initialised before the first startApp().
	 */
	public start() {
		game = new GameBase();
		game.init(this);
	}

	public void startApp() {
		game.resume();
	}

	/**
	 * The engine is not told about a pause.
	 */
	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		game.shutdown();
	}
}
