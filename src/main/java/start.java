import javax.microedition.midlet.MIDlet;

// MIDlet entry point; delegates the lifecycle to the game engine.
public class start extends MIDlet {

	public GameBase game;

	public start() {
		game = new GameBase();
		((GameEngine) game).init(this);
	}

	public void startApp() {
		((GameEngine) game).resume();
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		((GameEngine) game).shutdown();
	}
}
