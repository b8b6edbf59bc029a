// Stand-in for the Minecraft client's net.minecraft.world.entity.Entity: an identity, a position and a rotation.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;

import java.util.UUID;

public abstract class Entity {
	private final UUID uuid;
	private double x;
	private double y;
	private double z;
	private float yRot;
	private float xRot;
	private boolean shiftKeyDown;
	private boolean crouching;
	private boolean invisible;

	protected Entity(UUID uuid) {
		this.uuid = uuid;
	}

	public UUID getUUID() {
		return this.uuid;
	}

	public abstract Component getName();

	public void setPos(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double getX() {
		return this.x;
	}

	public double getY() {
		return this.y;
	}

	public double getZ() {
		return this.z;
	}

	public double getEyeY() {
		return this.y + 1.62;
	}

	public int getBlockX() {
		return (int) Math.floor(this.x);
	}

	public int getBlockY() {
		return (int) Math.floor(this.y);
	}

	public int getBlockZ() {
		return (int) Math.floor(this.z);
	}

	public ChunkPos chunkPosition() {
		return new ChunkPos(getBlockX() >> 4, getBlockZ() >> 4);
	}

	public float getYRot() {
		return this.yRot;
	}

	public float getXRot() {
		return this.xRot;
	}

	public void setYRot(float yRot) {
		this.yRot = yRot;
	}

	public void setXRot(float xRot) {
		this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot));
	}

	/** Turns by mouse deltas, 0.15 degrees a unit, as the game does. */
	public void turn(double yaw, double pitch) {
		setXRot(this.xRot + (float) pitch * 0.15F);
		setYRot(this.yRot + (float) yaw * 0.15F);
	}

	public double distanceToSqr(Entity other) {
		double dx = this.x - other.x;
		double dy = this.y - other.y;
		double dz = this.z - other.z;
		return dx * dx + dy * dy + dz * dz;
	}

	public boolean isShiftKeyDown() {
		return this.shiftKeyDown;
	}

	public void setShiftKeyDown(boolean shiftKeyDown) {
		this.shiftKeyDown = shiftKeyDown;
	}

	/** The stand-in has no riding, so no entity carries passengers. */
	public boolean isVehicle() {
		return false;
	}

	/** The crouching pose, which follows the sneak key one tick late. */
	public boolean isCrouching() {
		return this.crouching;
	}

	public void setCrouching(boolean crouching) {
		this.crouching = crouching;
	}

	public boolean isInvisibleTo(Player player) {
		return this.invisible;
	}
}
