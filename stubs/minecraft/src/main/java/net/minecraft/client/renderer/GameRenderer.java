// Stand-in for the Minecraft client's net.minecraft.client.renderer.GameRenderer: owns the camera and the item-in-hand
// renderer, and computes the field of view.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

public class GameRenderer {
	public final ItemInHandRenderer itemInHandRenderer;
	private final Minecraft minecraft;
	private final Camera mainCamera = new Camera();

	public GameRenderer(Minecraft minecraft) {
		this.minecraft = minecraft;
		this.itemInHandRenderer = new ItemInHandRenderer(minecraft);
	}

	public Camera getMainCamera() {
		return this.mainCamera;
	}

	/** The world's FOV uses the FOV option; the hand's (useFovSetting false) is a fixed 70 degrees. */
	public float getFov(Camera camera, float partialTick, boolean useFovSetting) {
		return useFovSetting ? this.minecraft.options.fov().get().floatValue() : 70.0F;
	}
}
