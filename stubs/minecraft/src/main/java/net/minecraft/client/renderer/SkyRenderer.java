// Stand-in for the Minecraft client's net.minecraft.client.renderer.SkyRenderer: fills the sky render state from the
// level's clock and weather, as the game does (plains sky colour, horizon at sea level 63).
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.SkyRenderState;

public class SkyRenderer {
	public void extractRenderState(ClientLevel level, float partialTick, Camera camera, SkyRenderState state) {
		// The time of day eases the sun through noon and midnight: tick 6000 is 0 (noon), 18000 is 0.5 (midnight).
		double dayFraction = ((level.getDefaultClockTime() / 24000.0 - 0.25) % 1.0 + 1.0) % 1.0;
		float timeOfDay = (float) (dayFraction * 2.0 + (0.5 - Math.cos(dayFraction * Math.PI) / 2.0)) / 3.0F;
		float rain = level.getRainLevel(partialTick);
		state.sunAngle = timeOfDay * (float) (Math.PI * 2.0);
		state.moonAngle = state.sunAngle + (float) Math.PI;
		state.starAngle = state.sunAngle;
		float night = clamp(1.0F - ((float) Math.cos(state.sunAngle) * 2.0F + 0.25F));
		state.starBrightness = night * night * 0.5F * (1.0F - rain);
		state.rainBrightness = 1.0F - rain;
		float light = clamp((float) Math.cos(state.sunAngle) * 2.0F + 0.5F) * (1.0F - rain * 0.75F);
		state.skyColor = Math.round(0x78 * light) << 16 | Math.round(0xA7 * light) << 8 | Math.round(0xFF * light);
		state.shouldRenderDarkDisc = camera.getY() < 63.0;
	}

	private static float clamp(float value) {
		return Math.max(0.0F, Math.min(1.0F, value));
	}
}
