// Stand-in for the Minecraft client's net.minecraft.client.MouseHandler: cursor moves turn the player (when no screen
// is open) and the scroll wheel changes the hotbar slot (or scrolls the open screen).
package net.minecraft.client;

public class MouseHandler {
	private final Minecraft minecraft;
	private double xpos;
	private double ypos;
	private double accumulatedDX;
	private double accumulatedDY;
	private int hotbarSlot;
	private long lastHandleMovementNanos = System.nanoTime();

	public MouseHandler(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	/** The window's cursor callback with the new position (the client calls it directly, with no native window). */
	public void onMove(long window, double xpos, double ypos) {
		this.accumulatedDX += xpos - this.xpos;
		this.accumulatedDY += ypos - this.ypos;
		this.xpos = xpos;
		this.ypos = ypos;
	}

	public double xpos() {
		return this.xpos;
	}

	public double ypos() {
		return this.ypos;
	}

	/** Applied once a frame: the moved distance turns the player when no screen is open. */
	public void handleAccumulatedMovement() {
		long now = System.nanoTime();
		double movementTime = (now - this.lastHandleMovementNanos) / 1.0E9;
		this.lastHandleMovementNanos = now;
		if (this.minecraft.gui.screen() == null && this.minecraft.player != null) {
			this.turnPlayer(movementTime);
		}
		this.accumulatedDX = 0.0;
		this.accumulatedDY = 0.0;
	}

	/** At the default sensitivity one cursor unit turns the player 0.15 degrees. */
	private void turnPlayer(double movementTime) {
		double speed = 0.5 * 0.6 + 0.2;
		double factor = speed * speed * speed * 8.0;
		double deltaX = this.accumulatedDX * factor;
		double deltaY = this.accumulatedDY * factor;
		this.minecraft.player.turn(deltaX, deltaY);
	}

	/** The window's scroll callback; a positive vertical offset is up. */
	public void onScroll(long window, double xOffset, double yOffset) {
		if (this.minecraft.gui.screen() == null && this.minecraft.player != null && yOffset != 0.0) {
			this.hotbarSlot = Math.floorMod(this.hotbarSlot - (int) Math.signum(yOffset), 9);
			this.minecraft.out().println("[hotbar] slot " + this.hotbarSlot);
		} else if (this.minecraft.gui.screen() != null) {
			this.minecraft.gui.screen().mouseScrolled(this.xpos, this.ypos, xOffset, yOffset);
		}
	}
}
