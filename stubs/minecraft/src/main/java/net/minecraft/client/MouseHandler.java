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

	public MouseHandler(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	/** The cursor callback with the new position. */
	public void onMove(double x, double y) {
		this.accumulatedDX += x - this.xpos;
		this.accumulatedDY += y - this.ypos;
		this.xpos = x;
		this.ypos = y;
	}

	public double xpos() {
		return this.xpos;
	}

	public double ypos() {
		return this.ypos;
	}

	/** Applied once a frame: the moved distance turns the player when no screen is open. */
	public void handleAccumulatedMovement() {
		if (this.minecraft.gui.screen() == null && this.minecraft.player != null) {
			this.turnPlayer();
		}
		this.accumulatedDX = 0.0;
		this.accumulatedDY = 0.0;
	}

	/** At the default sensitivity one cursor unit turns the player 0.15 degrees. */
	private void turnPlayer() {
		double speed = 0.5 * 0.6 + 0.2;
		double factor = speed * speed * speed * 8.0;
		double deltaX = this.accumulatedDX * factor;
		double deltaY = this.accumulatedDY * factor;
		this.minecraft.player.turn(deltaX, deltaY);
	}

	/** The scroll callback; positive is up. */
	public void onScroll(double amount) {
		if (this.minecraft.gui.screen() == null && this.minecraft.player != null && amount != 0.0) {
			this.hotbarSlot = Math.floorMod(this.hotbarSlot - (int) Math.signum(amount), 9);
			this.minecraft.out().println("[hotbar] slot " + this.hotbarSlot);
		} else if (this.minecraft.gui.screen() != null) {
			this.minecraft.gui.screen().mouseScrolled(this.xpos, this.ypos, 0.0, amount);
		}
	}
}
