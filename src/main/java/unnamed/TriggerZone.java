/*
 * A box zone that, once the player's x and z are inside it, either triggers the entities it links
 * to or completes the level. While LevelLoader.loading is set, readExtra reads the repeat and
 * end-level flags, the box corners and pairs of target id and trigger value. onRender turns those
 * ids into entities found in World.current, and update then tests the player's position against
 * the box.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class TriggerZone extends WeaponModel {
	private float[] min = new float[3], max = new float[3];

	private int[][] links;

	private Entity[] targets;

	private boolean enabled = true, isRepeatable, endsLevel;

	public final void onRender(Game game) {
		flags &= ~0x2000000000L;

		if (links != null) {
			targets = new Entity[links.length];

			World w = World.current;

			for (int i = 0; i < links.length; i++) {
				int il = links[i][0];
				SceneNode s = w.findById(il);

				if (s instanceof Entity) {
					// targets[i] stays null unless the node found is an Entity with exactly that
					// id, and update skips null slots.
					if (s.id == il) {
						targets[i] = (Entity) s;
					}
				}
			}
		}		

		flags &=  ~9L;
	}

	public final void onUnload() {
	}

	public final void readExtra(DataInputStream dr) throws IOException {
		if (LevelLoader.loading) {
			// These fields are read only while LevelLoader.loading is true; otherwise nothing is
			// taken from the stream.
			this.isRepeatable = dr.readByte() == 1;
			this.endsLevel = dr.readBoolean();

			min[0] = dr.readFloat();
			min[1] = dr.readFloat();
			min[2] = dr.readFloat();

			max[0] = dr.readFloat();
			max[1] = dr.readFloat();
			max[2] = dr.readFloat();

			int numlinks = dr.readInt();
			// With zero links, links stays null and onRender resolves no targets.
			if (numlinks == 0)
				return;

			links = new int[numlinks][2];
			for (int i = 0; i < numlinks; i++) {
				links[i][0] = dr.readInt();
				links[i][1] = dr.readInt();
			}
		}
	}

	public final void update(Game game, int timeSlice) {
		Marker p=Player.instance;
		// The bounds are inclusive, so a player exactly on a min or max value counts as inside.
		if (p.position[0] < min[0])
			return;

		if (p.position[0] > max[0])
			return;

		if (p.position[2] < min[2])
			return;

		if (p.position[2] > max[2])
			return;
		
		if(!endsLevel)
		{
			final int nl = targets == null ? 0 : targets.length;
			if (!enabled)
			{
				return;
			}

			for (int i = 0; i < nl; i++) {
				final Entity target=targets[i];
				if (target== (null)) 
				{
					continue;
				}
				else if (target instanceof Switch)
				{
					target.trigger(0L);
					continue;
				}
				
				// Inactive targets, and those in action state 1 or 32, are skipped.
				if (!target.active || target.actionState ==1||target.actionState==32)
				{
				}
				else
				{
					//trigger this one
					target.trigger(links[i][1]);
						
					// A one-shot zone is disabled after its first triggered target, but this pass
					// still goes on to the remaining targets.
					if(!isRepeatable)
					{
						//only activate once
						disable();
					}		
				}
			}
		}
		else
		{
			disable();
			// The level completes only when the scene is not the first entry of
			// GameHost.levelNames.
			if(!Game.instance.scene.name.equals(GameHost.levelNames[0]))
				Game.instance.completeLevel(false);
		}
		
	}
	public final void render(Renderer renderer) {
	}

	private void disable() {
		// Clearing enabled stops the linked-target branch of update, and the flag bits are cleared
		// as well.
		enabled  = false;
		flags&=(~9L);
		flags&=(~0x80L);
		flags &=(~0x2000000000L);
	}

	public final void dispose() {
		super.dispose();

		min = null;
		max = null;
		links = null;
		targets = null;
	}

}
