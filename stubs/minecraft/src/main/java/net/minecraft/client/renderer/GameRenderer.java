// Stand-in for the Minecraft client's net.minecraft.client.renderer.GameRenderer: owns the camera.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
	private final Camera mainCamera = new Camera();

	public Camera getMainCamera() {
		return this.mainCamera;
	}
}
