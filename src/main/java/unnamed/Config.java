package unnamed;

/**
 * Input and speed settings: the keys pressed (cellX), released (cellY) and
 * held (cellZ) in this frame, and the speed in percent.
 */
public final class Config {
	public static int cellX, cellY, cellZ;
	public static int speedFactor = 100;
}
