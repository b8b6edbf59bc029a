// Stand-in for the Minecraft client's com.mojang.blaze3d.vertex.PoseStack: a stack of transforms, pushed and popped
// around each part that is drawn.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class PoseStack {
	private final Deque<Matrix4f> poses = new ArrayDeque<>();

	public PoseStack() {
		this.poses.push(new Matrix4f());
	}

	public void pushPose() {
		this.poses.push(new Matrix4f(this.poses.peek()));
	}

	public void popPose() {
		this.poses.pop();
	}

	public void translate(float x, float y, float z) {
		this.poses.peek().translate(x, y, z);
	}

	/** Where the current transform puts the origin. */
	public Vector3f origin() {
		return this.poses.peek().transformPosition(new Vector3f());
	}
}
