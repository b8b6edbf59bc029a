// Stand-in for the Minecraft client's net.minecraft.client.Camera: follows the camera entity's eyes, and in third
// person sits behind it at 4 blocks.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;

public class Camera {
	private Entity entity;
	private boolean detached;
	private float xRot;
	private float yRot;
	private double x;
	private double y;
	private double z;

	private boolean thirdPerson;
	private boolean frontView;

	public void setup(Entity entity, boolean thirdPerson, boolean frontView, float partialTick) {
		this.entity = entity;
		this.frontView = frontView;
		this.thirdPerson = thirdPerson;
		alignWithEntity(partialTick);
	}

	public void alignWithEntity(float partialTick) {
		this.setRotation(this.entity.getYRot(), this.entity.getXRot());
		this.setPosition(this.entity.getX(), this.entity.getEyeY(), this.entity.getZ());
		this.detached = this.thirdPerson;
		if (this.detached) {
			if (this.frontView) {
				this.setRotation(this.yRot + 180.0F, -this.xRot);
			}
			this.move(-this.getMaxZoom(4.0F), 0.0F, 0.0F);
		}
	}

	protected void setRotation(float yRot, float xRot) {
		this.yRot = yRot;
		this.xRot = xRot;
	}

	protected void setPosition(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** Moves along the view direction (forward), up and to the right, in blocks. */
	protected void move(float forward, float up, float right) {
		double yaw = Math.toRadians(this.yRot);
		double pitch = Math.toRadians(this.xRot);
		double lookX = -Math.sin(yaw) * Math.cos(pitch);
		double lookY = -Math.sin(pitch);
		double lookZ = Math.cos(yaw) * Math.cos(pitch);
		this.x += lookX * forward + Math.cos(yaw) * right;
		this.y += lookY * forward + up;
		this.z += lookZ * forward + Math.sin(yaw) * right;
	}

	/** No blocks stand in the way in the stand-in, so the whole distance is free. */
	protected float getMaxZoom(float zoom) {
		return zoom;
	}

	public boolean isDetached() {
		return this.detached;
	}

	public float getXRot() {
		return this.xRot;
	}

	public float getYRot() {
		return this.yRot;
	}

	public double getY() {
		return this.y;
	}

	/** Distance from the camera to the entity's eyes. */
	public double distanceToEntity() {
		double dx = this.x - this.entity.getX();
		double dy = this.y - this.entity.getEyeY();
		double dz = this.z - this.entity.getZ();
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}
}
