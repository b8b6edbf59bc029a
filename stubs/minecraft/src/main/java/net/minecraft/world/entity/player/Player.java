// Stand-in for the Minecraft client's net.minecraft.world.entity.player.Player: a profile, abilities and a game mode.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.level.GameType;

public abstract class Player extends Avatar {
	private final GameProfile gameProfile;
	private final Abilities abilities = new Abilities();

	protected Player(GameProfile gameProfile) {
		super(gameProfile.id());
		this.gameProfile = gameProfile;
	}

	public GameProfile getGameProfile() {
		return this.gameProfile;
	}

	@Override
	public Component getName() {
		return Component.literal(this.gameProfile.name());
	}

	public Abilities getAbilities() {
		return this.abilities;
	}

	public abstract GameType gameMode();

	public boolean isCreative() {
		return gameMode() == GameType.CREATIVE;
	}

	/** The client sends abilities to the server here; the stand-in has no server to tell. */
	public void onUpdateAbilities() {
	}
}
