// Stand-in for the Minecraft client's com.mojang.blaze3d.platform.Window: a fixed 854x480 window at GUI scale 2.
package com.mojang.blaze3d.platform;

public class Window {
	public int getWidth() {
		return 854;
	}

	public int getHeight() {
		return 480;
	}

	public int getGuiScaledWidth() {
		return 427;
	}

	public int getGuiScaledHeight() {
		return 240;
	}

	public boolean isFullscreen() {
		return false;
	}
}
