// Stand-in for the Minecraft client's net.minecraft.client.renderer.state.level.SkyRenderState: what the sky draws.
package net.minecraft.client.renderer.state.level;

public class SkyRenderState {
	public float sunAngle;
	public float moonAngle;
	public float starAngle;
	public float starBrightness;
	public float rainBrightness;
	public int skyColor;
	public boolean shouldRenderDarkDisc;
}
