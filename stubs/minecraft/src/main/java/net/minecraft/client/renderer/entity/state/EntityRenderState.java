// Stand-in for the Minecraft client's net.minecraft.client.renderer.entity.state.EntityRenderState.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.network.chat.Component;

public class EntityRenderState {
	public double x;
	public double y;
	public double z;
	public Component nameTag;
}
