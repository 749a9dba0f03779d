/*
 * Parses a binary level stream in one fixed order: string table, level header with spawn points,
 * object list, per-object state, settings floats, counters and entity infos. The one-argument
 * constructor leaves the loader in local mode, where created entities are added to game.world and
 * sorted into the owner's pickup, door and spawner lists. The resource-path constructor sets
 * remote mode, where entities stay in this loader's own entities vector instead. loadFromResource
 * and readDelta split the sequence across two calls on the same open stream, and
 * MapLoader.loadStep carries the object count between them. readFull runs the whole sequence while
 * MapLoader.currentLoader points here, so entity readExtra code can resolve string references.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Level loader.
 */

public final class LevelLoader extends SceneNode {
    /**
     * Read from the level header; in local mode a positive value selects the world scene.
     */
    public int sceneId;
    public int sessionId;
    public int levelFlags;
    private Game game;
    public MapLoader owner;
    /**
     * 1-based string table index from the header; a positive value makes readDelta name an object
     * for the renderer to load.
     */
    private int modeFlag;
    /**
     * Names addressed by 1-based references in the stream; emptied at the end of readFull and set
     * to null by dispose.
     */
    private Vector stringTable;
    /**
     * True only while the resource-path constructor parses; PlayerEntity.readExtra reads its extra
     * fields only while this is set.
     */
    public static boolean loading;
    /**
     * When true, readObjects keeps entities in the entities vector and readSpawnPoints does not
     * switch the world scene.
     */
    private boolean remoteMode;
    public int pendingIndex;
    /**
     * Created only by readObjects in remote mode, sized to the object count.
     */
    public Vector entities;

    // all spawn points for this level
    public SpawnPoint[] spawnPoints;

    // constructs a new level loader for the given game and map loader

    public LevelLoader(Game game, MapLoader mapLoader) {
        this.game = game;
        this.owner = mapLoader;
        this.stringTable = new Vector();
        this.pendingIndex = -1;
        this.remoteMode = false;
    }

    /**
     * Alternate constructor: load from a resource path.
     */

    public LevelLoader(Game game, MapLoader mapLoader, String resourcePath) {
        this.game = game;

        // store owner back-reference
        this.owner = mapLoader;

        this.stringTable = new Vector();

        this.pendingIndex = -1;

        // Must be set before readFull, because readObjects checks it to decide where entities go.
        this.remoteMode = true;

        // Cleared again below, whether the resource is missing, read fully or fails with an
        // IOException.
        loading = true;
        InputStream input;
        // A missing resource leaves the loader empty and raises no error.
        if ((input = this.getClass().getResourceAsStream(resourcePath)) != null) {
            DataInputStream dataInputStream = new DataInputStream(input);
            new SceneStats();
            try {
                // parse level data
                this.readFull(dataInputStream);
                // close input stream
                dataInputStream.close();
                // log and swallow IOException
            } catch (IOException e) {
                // The failure is only printed, and whatever was already read stays in place.
                e.printStackTrace();
            }
        }

        // leave loading state
        loading = false;
    }

    /**
     * No-op for levels.
     */
    public final void updateWithCanvas(Game game, int timeSlice) {
        // no-op
    }

    // Dispose of owner, string table, and entity list.

    public final void dispose() {
        if (this.stringTable != null) {
            this.stringTable.removeAllElements();
        }
        // Any stringAt call after this point would throw, because the table is gone.
        this.stringTable = null;

        Vector localEntities;
        if ((localEntities = this.entities) != null) {
            // Walks backward so that removeElementAt does not shift entries still to be visited;
            // each entity is disposed before it is removed.
            for (int i = localEntities.size() - 1; i >= 0; --i) {
                SceneNode e;
                (e = (SceneNode) localEntities.elementAt(i)).dispose();
                localEntities.removeElementAt(i);
            }
        }

        this.game = null;
        this.owner = null;
    }

    // Read scene and object name string table.

    private void readStringTable(DataInputStream inputStream) throws IOException {
        int count;
        // no strings, skip
        if ((count = inputStream.readInt()) <= 0) {
            // A zero or negative count returns here and leaves the previous table contents
            // untouched.
            return;
        }

        // initialize storage for count strings
        this.stringTable.removeAllElements();
        // Preallocates so setElementAt can fill slot i; stream order defines the index, e.g. the
        // third string read is stringAt(3).
        this.stringTable.setSize(count);

        for (int i = 0; i < count; ++i) {
            String value = inputStream.readUTF();
            this.stringTable.setElementAt(value, i);
        }
    }

    // Returns the string table entry at a 1-based index.

    public final String stringAt(int index) {
        // Index 0 or one past the size throws ArrayIndexOutOfBoundsException, so callers pass only
        // positive bytes.
        return (String) this.stringTable.elementAt(index - 1);
    }

    // Read and register entity info records from stream.

    private void readEntityInfos(DataInputStream in) throws IOException {
        int count = in.readInt();
        for (int i = 0; i < count; ++i) {
            // Infos are appended to the shared world list, so a second load adds to it rather than
            // replacing it.
            Vector list = Game.instance.world.infos;
            DataInputStream stream = in;
            EntityInfo info;
            // construct entity info from stream fields
            (info = new EntityInfo()).id = stream.readInt();

            info.blocking = stream.readBoolean();

            // Record layout: int id, boolean blocking, kind byte, two more bytes only when
            // blocking, six floats, then counted spawn and link records.
            info.setKind(stream.readByte());
            // blocking infos carry two extra bytes
            if (info.blocking) {
                info.kindFlag = stream.readByte();

                info.axis = stream.readByte();
            }

            // extract six block extents
            info.minX = stream.readFloat();
            info.floorY = stream.readFloat();
            info.minZ = stream.readFloat();
            info.maxX = stream.readFloat();
            info.maxY = stream.readFloat();
            info.maxZ = stream.readFloat();

            if (info.blocking) {
                // Runs only after all six extents are set.
                info.finish();
            }

            // Sits 2 above the floor, e.g. floorY 10 gives top 12; PlayerEntity's camera height
            // uses it for non-blocking infos.
            info.top = info.floorY + 2.0F;

            // read spawn point records
            int spawnCount = stream.readInt();

            // readSpawn and readLink each consume one record, so the counts must match the data
            // exactly or later fields shift.
            for (int s = 0; s < spawnCount; ++s) {
                info.readSpawn(stream);
            }

            // read link records
            int linkCount = stream.readInt();

            for (int l = 0; l < linkCount; ++l) {
                info.readLink(stream);
            }

            list.addElement(info);

        }
    }

    // Read and store gameplay tuning settings from stream.

    private static void readSettingsFloats(DataInputStream in) throws IOException {
        // Written straight into the global settings, overwriting the values from any earlier load.
        Game.instance.settings.gain = in.readFloat();
        Game.instance.settings.bias = in.readFloat();
        Game.instance.settings.rangeMin = in.readFloat();
        Game.instance.settings.rangeMax = in.readFloat();
    }

    // Read and store game statistics counters from stream.

    private static void readCounters(DataInputStream in) throws IOException {
        // Five ints in this exact order; any change in order shifts every later field in the
        // stream.
        Game.instance.hitCount = in.readInt();
        Game.instance.killCount = in.readInt();
        Game.instance.shotCount = in.readInt();

        Game.instance.deathCount = in.readInt();

        Game.instance.roundCount = in.readInt();
    }

    // Read level header and spawn point block from stream.

    private void readSpawnPoints(DataInputStream inputStream) {
        try {
            byte frameRef;
            // Header layout: two position ints, scene and session ids, a frame byte, a mode byte,
            // then a short spawn count.
            this.positionX = inputStream.readInt();
            this.positionY = inputStream.readInt();

            this.sceneId = inputStream.readInt();
            this.sessionId = inputStream.readInt();

            // Only local mode switches the scene, and only for ids above zero.
            if (!this.remoteMode && this.sceneId > 0) {
                this.game.world.setScene(this.sceneId);
            }

            if ((frameRef = inputStream.readByte()) > 0) {
                // The string is looked up but not stored, so an out-of-range reference still
                // throws.
                this.stringAt(frameRef);
            }

            this.modeFlag = inputStream.readByte();

            // read spawn point records
            int spawnCount;
            // A zero or negative count leaves spawnPoints as it was, possibly null.
            if ((spawnCount = inputStream.readShort()) > 0) {
                this.spawnPoints = new SpawnPoint[spawnCount];

                for (int i = 0; i < spawnCount; ++i) {
                    SpawnPoint spawn;
                    this.spawnPoints[i] = spawn = new SpawnPoint();

                    LevelLoader self = this;
                    DataInputStream in = inputStream;
                    SpawnPoint out = spawn;

                    // Each spawn record takes 13 bytes: three string refs, one byte, one float,
                    // two flag bytes and three trailing bytes.
                    byte nameIndex;
                    // valid name reference
                    if ((nameIndex = in.readByte()) > 0) {
                        out.name = self.stringAt(nameIndex);
                    }

                    byte targetIndex;
                    // valid target reference
                    if ((targetIndex = in.readByte()) > 0) {
                        out.spriteName = self.stringAt(targetIndex);
                    }

                    byte teamRef;
                    // third reference is resolved but not stored
                    if ((teamRef = in.readByte()) > 0) {
                        self.stringAt(teamRef);
                    }

                    // skipped byte and float
                    in.readByte();
                    in.readFloat();

                    // Only the exact value 1 counts as true; for example, 2 gives false.
                    out.active = in.readByte() == 1;

                    out.visible = in.readByte() == 1;

                    // three skipped bytes
                    in.readByte();
                    in.readByte();
                    in.readByte();
                }
            }
        } catch (Throwable e) {
            // Throws the caught Throwable unwrapped, so an IOException reaches loadFromResource's
            // catch even though this method declares none.
            throw rethrow(e);
        }
    }

    // Read object payload from stream into sender or entity list.

    private void readObjects(DataInputStream in) {
        try {
            SmsSender sender = this.game.world;
            int count = in.readInt();
            if (this.remoteMode) {
                // Replaces any earlier list on each call.
                this.entities = new Vector(count);
            }

            for (int i = 0; i < count; ++i) {
                byte mode;
                mode = in.readByte();

                byte nameRef = in.readByte();
                // References are 1-based as in stringAt, so 0 or a negative byte throws.
                String name = (String) this.stringTable.elementAt(nameRef - 1);

                // Mode 0 records carry a second reference, the lane, which becomes the entity
                // label; any other mode has only the name.
                if (mode == 0) {
                    byte laneRef = in.readByte();
                    String lane = (String) this.stringTable.elementAt(laneRef - 1);

                    if (!this.remoteMode) {
                        sender.send(name, lane);
                    }

                    SceneNode entity;
                    (entity = Game.createEntity(name)).label = lane;
                    if (!this.remoteMode) {
                        sender.addEntity(entity);
                    } else {
                        this.entities.addElement(entity);
                    }
                } else {
                    if (!this.remoteMode) {
                        sender.registerName(name);
                    }

                    SceneNode entity = Game.createEntity(name);
                    if (!this.remoteMode) {
                        sender.addEntity(entity);

                        // Only local entities are sorted into the owner's typed lists; remote ones
                        // are not.
                        if (entity instanceof Pickup) {
                            this.owner.pickups.addElement(entity);
                        } else if (entity instanceof Door) {
                            this.owner.doors.addElement(entity);
                        } else if (entity instanceof ItemSpawner) {
                            this.owner.spawns.addElement(entity);
                        }
                    } else {
                        this.entities.addElement(entity);
                    }
                }
            }

            if (MapLoader.loading) {
                // Records how many objects the world holds after this pass, so readObjectStates
                // knows where to stop, e.g. 40 objects gives loadStep 40.
                MapLoader.loadStep = sender.objects.size();
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Read per-entity state from stream.

    private void readObjectStates(DataInputStream in) throws IOException {
        if (!this.remoteMode) {
            Vector list = this.game.world.objects;
            int start = 0;
            int end = list.size();

            // While MapLoader loads, states cover objects 0 up to loadStep; otherwise they cover
            // the objects from loadStep up to the current size.
            if (MapLoader.loading) {
                start = 0;

                end = MapLoader.loadStep;
            } else {
                // resume from saved position
                start = MapLoader.loadStep;
            }

            SceneNode entity;
            // Each entity consumes readExtra then readData before onCreate, so states must appear
            // in the same order the objects were added.
            for (; start < end; ++start) {
                (entity = (SceneNode) list.elementAt(start)).readExtra(in);
                entity.readData(in);
                entity.onCreate();
            }
        } else {
            for (int i = 0; i < this.entities.size(); ++i) {
                SceneNode e;
                (e = (SceneNode) this.entities.elementAt(i)).readExtra(in);
                e.readData(in);
                e.onCreate();
                // Sets this flag bit only on remote entities.
                e.flags |= 0x20000000000L;
            }
        }
    }

    // Load a level from resource path; returns open stream on success.

    public final DataInputStream loadFromResource(String resourcePath) {
        InputStream input;
        DataInputStream dataInputStream;
        // resource not found
        if ((input = this.getClass().getResourceAsStream(resourcePath)) == null) {
            // Null is returned only when the resource is absent.
            return null;
        } else {
            dataInputStream = new DataInputStream(input);
        }

        try {
            // Reads the first half of the level and leaves the stream positioned after the object
            // list, ready for readDelta.
            this.skipHeader(dataInputStream);

            this.readStringTable(dataInputStream);

            this.readSpawnPoints(dataInputStream);

            this.readObjects(dataInputStream);
        } catch (IOException e) {
            // Errors are only printed, and the stream is still returned.
            e.printStackTrace();
        }
        return dataInputStream;
    }

    // Reads the remaining level state from a stream opened by loadFromResource.

    public final void readDelta(DataInputStream dataInputStream) throws IOException {
        this.readObjectStates(dataInputStream);

        readSettingsFloats(dataInputStream);

        readCounters(dataInputStream);

        // Entity infos and the mode-named object are read only while MapLoader is loading.
        if (MapLoader.loading) {
            this.readEntityInfos(dataInputStream);
            if (this.modeFlag > 0) {
                // read name from string table by mode byte index
                String objName = (String) this.stringTable.elementAt(this.modeFlag - 1);

                Renderer.instance.load(SmsSender.defaultKey, this, objName);
            }
        }
    }

    // Reads a complete level state from stream, replacing current state.

    public final void readFull(DataInputStream in) throws IOException {
        LevelLoader prevLoader = MapLoader.currentLoader;
        // Points MapLoader.currentLoader at this loader during parsing so entity readExtra can
        // call stringAt; the previous value is restored at the end.
        MapLoader.currentLoader = this;
        this.skipHeader(in);

        this.readStringTable(in);

        this.readSpawnPoints(in);

        this.readObjects(in);

        this.readObjectStates(in);

        readSettingsFloats(in);

        readCounters(in);

        this.readEntityInfos(in);

        // After a full read the table is empty, so stringAt fails until the next load.
        this.stringTable.removeAllElements();
        MapLoader.currentLoader = prevLoader;
    }

    // Calls onRender on every loaded entity.

    public final void updateAll() {
        Vector list;
        if ((list = this.entities) == null) {
            // Only remote-mode loads create entities; in local mode the list stays null.
            return;
        }

        for (int i = 0; i < list.size(); ++i) {
            SceneNode e;
            (e = (SceneNode) list.elementAt(i)).onRender(Game.instance);
        }

    }

    /**
     * T is inferred as an unchecked type at the call site, so checked exceptions pass through
     * unwrapped; the return type lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable var) throws T {
        throw (T) var;
    }
}
