// Stand-in for the Minecraft client's net.minecraft.client.player.LocalPlayer: the player this client controls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

/**
 * Built from the client and a profile only; the game's local player also takes the level and its
 * connection.
 */
public class LocalPlayer extends Player {
	private final Minecraft minecraft;

	public LocalPlayer(Minecraft minecraft, GameProfile profile) {
		super(profile);
		this.minecraft = minecraft;
	}

	@Override
	public GameType gameMode() {
		return this.minecraft.gameMode == null ? null : this.minecraft.gameMode.getPlayerMode();
	}

	/** Shown above the hotbar. */
	public void sendOverlayMessage(Component message) {
		this.minecraft.gui.setOverlayMessage(message);
	}
}
