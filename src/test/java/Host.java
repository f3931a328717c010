import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the MIDlet once in MicroEmulator, as the host does, for every test.
final class Host {

	// The running MIDlet — null until first asked for.

	private static start midlet;

	// Starts the MIDlet on its first call and returns it.
	static synchronized start midlet() {
		if (midlet == null) {
			// The system class loader loads the MIDlet, so the tests see the same classes and
			// fields. synchronized keeps this to one start.
			Headless.main(new String[] { "--appclassloader", "system", "start" });
			midlet = (start) MIDletBridge.getCurrentMIDlet();
		}
		return midlet;
	}
}
