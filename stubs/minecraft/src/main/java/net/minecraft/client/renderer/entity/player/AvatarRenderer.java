// Stand-in for the Minecraft client's net.minecraft.client.renderer.entity.player.AvatarRenderer: extracts what is
// drawn of a player into its render state (position, name tag), then draws that state.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Avatar;

import java.util.List;

public class AvatarRenderer {
	private final Minecraft minecraft;

	public AvatarRenderer(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public void extractRenderState(Avatar avatar, AvatarRenderState state, float partialTick) {
		state.x = avatar.getX();
		state.y = avatar.getY();
		state.z = avatar.getZ();
		state.name = avatar.getName().getString();
		state.nameTag = this.shouldShowName(avatar) ? avatar.getName() : null;
	}

	/** No name tag over the entity the camera follows, an invisible one or one carrying passengers. */
	protected boolean shouldShowName(Avatar avatar) {
		return avatar != this.minecraft.getCameraEntity() && !avatar.isInvisibleTo(this.minecraft.player) && !avatar.isVehicle();
	}

	/** Draws the state: the stand-in adds it to what the frame has drawn. */
	public void submit(AvatarRenderState state, List<EntityRenderState> drawn) {
		drawn.add(state);
	}
}
