package unnamed;

/**
 * The game being played: the player, the scene, the map and the world, the
 * clock and the counters.
 */
public abstract class Game {
	public static Game instance;
	// 0 alone, 1 with players that come back at the level's spawn places
	public static int mode;
	// 0 pickups go when taken, 1 they come back after a while
	public static int pickupMode;
	public Player player;
	public SceneState scene;
	public MapLoader map;
	public World world;
	public Pickup pickup;
	public int state;
	public boolean debugMode, sceneDirty;
	public Stage progress;
	public LevelScript levelScript;
	// the clock, in ms
	public long time;
	public int hitCount, killCount, shotCount, deathCount, roundCount;
	public GameConfig settings = new GameConfig();
	public int maxMessages;

	public Game(Stage progress) {
		instance = this;
		this.progress = progress;
		world = new World();
		map = new MapLoader(this);
		player = new Player();
		new Notifier();
		new Scoreboard();
	}

	// a new object of the class a level file names
	public static SceneNode createEntity(String name) {
		try {
			return (SceneNode) Class.forName("unnamed." + name).newInstance();
		} catch (Exception e) {
			throw new Error("no object class " + name);
		}
	}

	public abstract void completeLevel(boolean failed);
}
