package unnamed;

/**
 * A countdown on the game clock.
 */
public final class Timer {
	private long end;
	private boolean running, finished;

	public final void start(long ms) {
		end = Game.instance.time + ms;
		running = true;
		finished = false;
	}

	public final void tick() {
		if (running && Game.instance.time >= end) {
			running = false;
			finished = true;
		}
	}

	public final boolean isRunning() {
		return running;
	}

	public final boolean isFinished() {
		return finished;
	}

	// true once when the time ran out
	public final boolean checkDone() {
		boolean done = finished;
		finished = false;
		return done;
	}

	public final void dispose() {
		running = false;
		finished = false;
	}
}
