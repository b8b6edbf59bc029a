// Stand-in for the Minecraft client's net.minecraft.client.gui.components.DebugScreenOverlay: holds the ping samples.
package net.minecraft.client.gui.components.debug;

import net.minecraft.util.debugchart.LocalSampleLogger;

public class DebugScreenOverlay {
	private final LocalSampleLogger pingLogger = new LocalSampleLogger();

	public LocalSampleLogger getPingLogger() {
		return this.pingLogger;
	}
}
