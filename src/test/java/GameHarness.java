import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import javax.microedition.midlet.MIDlet;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.log.Logger;
import org.microemu.log.LoggingEvent;

/**
 * @RunWith(GameHarness.class) starts the MIDlet HeyFish in MicroEmulator (headless, 176x220, records
 * in memory) and loads the test class through the MIDlet's class loader: the test shares the game's
 * classes, statics and package.
 * Each test class gets its own JVM (pom); tests without the runner see the game's classes plain.
 */
public class GameHarness extends BlockJUnit4ClassRunner {
	// key codes of the emulated phone; digits are '0'..'9'
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
			SOFT_RIGHT = -7;

	public GameHarness(Class<?> test) throws Exception {
		super(load(test));
	}

	@SuppressWarnings("unchecked")
	private static Class<?> load(Class<?> test) throws Exception {
		// The MIDlet's class tells which loader the game runs in.
		MIDletClassLoader game = (MIDletClassLoader) start().getClass().getClassLoader();
		// Test classes are loaded and rewritten as the game's are; packaged classes and the harness are ours.
		game.addURL(test.getProtectionDomain().getCodeSource().getLocation());
		Field f = MIDletClassLoader.class.getDeclaredField("noPreporcessingNames");
		f.setAccessible(true);
		// The emulator's set is copied, not changed; contains is overridden because package and
		// inner class names cannot be listed one by one.
		f.set(game, new HashSet<String>((Set<String>) f.get(game)) {
			public boolean contains(Object o) {
				String n = (String) o;
				return super.contains(n) || n.indexOf('.') >= 0 || n.equals("GameHarness") || n.startsWith("GameHarness$");
			}
		});
		try {
			// Loaded here, the test's references resolve to the same classes and statics as the
			// running game.
			return game.loadClass(test.getName());
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new IllegalStateException("the emulator's class rewriter reads no lambdas or method references", e);
		}
	}

	/** Starts the MIDlet (once per JVM) and waits until it shows a screen. */
	private static synchronized MIDlet start() {
		// A second runner in the same JVM reuses the running MIDlet.
		if (MIDletBridge.getCurrentMIDlet() == null) {
			// the game's output and the emulator's warnings, without a line per class loaded
			Logger.removeAllAppenders();
			Logger.addAppender(e -> {
				if (e.getLevel() != LoggingEvent.DEBUG && !e.getMessage().startsWith("Loading MIDlet class"))
					System.out.println(e.getMessage());
				if (e.getThrowable() != null) e.getThrowable().printStackTrace();
			});
			// Started on its own thread; the waitFor below is what waits for the first screen.
			new Thread(() -> Headless.main(new String[] {"--resizableDevice", "176", "220", "--appclasspath",
					"target/classes", "HeyFish", "--propertiesjad", "target/classes/META-INF/MANIFEST.MF"})).start();
		}
		waitFor(() -> display() != null && display().getCurrent() != null, 30000);
		return MIDletBridge.getCurrentMIDlet();
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Lets about n frames of the game loop (10 a second) pass. */
	public static void frames(int n) {
		try {
			// 100 ms per frame, not synchronized with the game loop: frames(10) is about one
			// second.
			Thread.sleep(100L * n);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Presses each key for two frames, then lets one frame pass. */
	public static void press(int... codes) {
		for (int code : codes) {
			display().keyPressed(code);
			// Held two frames so the loop, which reads keys once a frame, sees it down.
			frames(2);
			display().keyReleased(code);
			frames(1);
		}
	}

	/** Waits up to ms milliseconds for the condition, or fails. */
	public static void waitFor(BooleanSupplier condition, long ms) {
		// Checked before the deadline, so a condition already true returns at once.
		for (long end = System.currentTimeMillis() + ms; !condition.getAsBoolean(); frames(1))
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out after " + ms + " ms");
	}

	/** The field name of o, or of the class o when o is a class: private ones too. */
	public static Object get(Object o, String name) {
		try {
			// getDeclaredField finds only fields the class declares itself, not inherited ones.
			Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
