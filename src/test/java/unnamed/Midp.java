package unnamed;

/** Starts MicroEmulator headless (default device, RecordStore in memory) for tests using Font, Image, RMS. */
public final class Midp {

	static {
		// A static initializer runs once per JVM. The empty start() only forces it to run.
		org.microemu.app.Headless.main(new String[0]);
	}

	/** Call in @BeforeClass; the emulator starts once per JVM. */
	public static void start() {
	}
}
