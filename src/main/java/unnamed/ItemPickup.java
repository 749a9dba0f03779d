/*
 * Grants this pickup's reward once the player comes within 400 units, but only while it is
 * available and has flag bit 0x80 set. Each update first ticks the respawn timer, which can make
 * the pickup available again. It then returns early unless the pickup is available and flagged,
 * runs the base update and measures the distance to the player. On collection, Game.pickupMode
 * chooses between removing the pickup for good (mode 0) and hiding it for 30000 ms (mode 1). Then
 * kind chooses the reward, which is announced through Notifier and added to the player or the
 * GameHost inventory.
 */
package unnamed;

public final class ItemPickup extends Pickup {
	public final void update(Game game, int timeSlice) {

		// The timer only runs after a mode-1 collection. When it finishes, the pickup can be
		// collected again on this same update.
		if (respawnTimer.isRunning()) {
			respawnTimer.tick();
			if(respawnTimer.isFinished())
				available = true;
		}

		if (!available)
			return;
		// MapLoader.findPickup and the spawn-point setup also test or change bit 0x80, so a pickup
		// without it skips even the base update.
		if ((flags&(0x80L))==0)
			return;

		super.update(game, timeSlice);

		float dx = MathUtil.distance(position,
				Game.instance.player.position);

		// The test is strict, so a player exactly 400 units away does not collect the pickup.
		if (dx < 400f) {
			switch (Game.pickupMode) {
			// Mode 0 removes the pickup for good. Clearing 0x80 stops later updates at the flag
			// check, clearing bits 1 and 8 stops MapLoader.render from drawing it, and its source
			// is released.
			case 0:
				collected=true;
				available = false;
				flags&=(~0x80L);
				flags&=(~9L);  //offstage
				flags&=(~0x2000000000L);
				source.release();
				break;
			// Mode 1 only hides the pickup. Its flags stay set, so the timer branch above can
			// restore it after 30000 ms.
			case 1:
				available = false;
				respawnTimer.start(30000L);
				break;
			}

			// The reward is given after the collection state has changed, so a kind with no case
			// still uses up the pickup without giving anything.
			switch (kind) 
			{
				case 0:
					Game.instance.player.addHealth(amount, false);
					Notifier.instance.show("Bộ đồ sơ cứu đầu tiên nhận được",
							(byte)(1));
					break;

				case 1:
					Notifier.instance
							.show("Nhặt đc lựu đạn",
									(byte)(1));
					((GameHost)Game.instance).addItem(1, amount);
					Notifier.instance.grenades = ((GameHost) Game.instance).itemCount(1);
					break;

				case 2:
					// Ammo is refreshed only if the pistol is the weapon in hand; the other ammo
					// cases follow the same rule for their own weapon.
					if(Player.instance.pistol==Player.instance.weapon)
						Player.instance.weapon.refreshAmmo();
					
					Notifier.instance
							.show("Nhận được một viên đạn vào súng",
									(byte)(1));
					((GameHost)Game.instance).addItem(5, amount);
					break;

				case 3:
					if(Player.instance.rifle==Player.instance.weapon)
						Player.instance.weapon.refreshAmmo();
					
					Notifier.instance.show("Nhận được một viên đạn AK",
							(byte)(1));
					((GameHost)Game.instance).addItem(4, amount);
					break;

				case 4:
					if(Player.instance.sniper==Player.instance.weapon)
						Player.instance.weapon.refreshAmmo();
					
					Notifier.instance.show("Nhặt đc 1 viên đạn súng bắn tỉa",
							(byte)(1));
					((GameHost)Game.instance).addItem(3, amount);
					break;

				case 5:
					Notifier.instance.show("Các thử nghiệm quan trọng",
							(byte)(1));
					((GameHost)Game.instance).addItem(7, 1);

					{
						// The first four entries are item ids and the last four are their amounts,
						// paired as items[i] and items[i+4]. Ids 3, 4, 5 and 6 receive 1, 10, 5
						// and 1, and the whole array is also passed to showItems.
						int items[]=
						{	3, 4, 5, 6, 1, 10, 5 ,1   };
						
						Notifier.instance.showItems(1,items);
						for(int i=0;i< 4; i++)
						{
							((GameHost)Game.instance).addItem(items[i],items[i+4]);
						}
					}
					
					break;
					
				case 6:
					Notifier.instance
							.show("Nhặt đc súng AK47",
									(byte)(1));
					Player.instance.giveWeapon(2);
					((GameHost)Game.instance).addItem(15, 1);
					break;

				case 7:
					Notifier.instance
							.show("Nhặt đc khẩu spiner",
									(byte)(1));
					((GameHost)Game.instance).addItem(0, 1);
					break;

				case 8:
					Notifier.instance.show("Thu được một thẻ bí mật",
							(byte)(1));
					((GameHost)Game.instance).addItem(2, 1);

					{
						// The layout is the same with six pairs, items[i] and items[i+6]. Ids 3,
						// 4, 5, 6, 8 and 9 receive 3, 30, 20, 1, 10 and 5.
						int items[] ={ 3, 4, 5, 6, 8, 9, 3,  30, 20, 1, 10, 5   };
						Notifier.instance.showItems(2,items);
						
						for(int i=0;i< 6; i++)
						{
							((GameHost)Game.instance).addItem(items[i],items[i+6]);
						}
					}

					break;


			}
			return;
		}
	}

	public final void dispose() {
		super.dispose();
	}
}
