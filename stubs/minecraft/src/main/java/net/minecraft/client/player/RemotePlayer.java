// Stand-in for the Minecraft client's net.minecraft.client.player.RemotePlayer: another player in the world.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class RemotePlayer extends Player {
	public RemotePlayer(GameProfile profile) {
		super(profile);
	}

	@Override
	public GameType gameMode() {
		return GameType.SURVIVAL;
	}
}
