// Stand-in for the Minecraft client's net.minecraft.client.renderer.entity.state.AvatarRenderState: what is drawn of a player.
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends EntityRenderState {
	public String name;
}
