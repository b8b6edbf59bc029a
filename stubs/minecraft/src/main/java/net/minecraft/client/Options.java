// Stand-in for the Minecraft client's net.minecraft.client.Options: the key mappings and the few options the mod reads.
package net.minecraft.client;

import net.minecraft.resources.Identifier;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

public class Options {
	private static final KeyMapping.Category MOVEMENT = KeyMapping.Category.register(Identifier.withDefaultNamespace("movement"));
	private static final KeyMapping.Category MULTIPLAYER = KeyMapping.Category.register(Identifier.withDefaultNamespace("multiplayer"));
	public final KeyMapping keyShift = new KeyMapping("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, MOVEMENT);
	public final KeyMapping keyPlayerList = new KeyMapping("key.playerlist", GLFW.GLFW_KEY_TAB, MULTIPLAYER);
	/**
	 * Only two keys are listed, as a List; the game's Options holds every key mapping in an array.
	 */
	public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(this.keyShift, this.keyPlayerList));
	public boolean smoothCamera;
	private CameraType cameraType = CameraType.FIRST_PERSON;
	private final OptionInstance<Boolean> enableVsync = new OptionInstance<>(true);
	private final OptionInstance<Integer> framerateLimit = new OptionInstance<>(120);
	private final OptionInstance<Integer> fov = new OptionInstance<>(70);

	public CameraType getCameraType() {
		return this.cameraType;
	}

	public void setCameraType(CameraType cameraType) {
		this.cameraType = cameraType;
	}

	public OptionInstance<Boolean> enableVsync() {
		return this.enableVsync;
	}

	public OptionInstance<Integer> framerateLimit() {
		return this.framerateLimit;
	}

	public OptionInstance<Integer> fov() {
		return this.fov;
	}
}
