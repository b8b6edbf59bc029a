// Stand-in for the Minecraft client's net.minecraft.client.renderer.ItemInHandRenderer: draws the held items in first
// person; prints each with where it is held (x right, y up, z back toward the eyes, in blocks).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import java.util.Locale;

import org.joml.Vector3f;

public class ItemInHandRenderer {
	private final Minecraft minecraft;

	public ItemInHandRenderer(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	/** The main hand shows the bare arm when empty; an empty off hand draws nothing. */
	public void renderHandsWithItems(float partialTick, PoseStack poseStack, LocalPlayer player) {
		this.minecraft.out().println("[hands]");
		for (InteractionHand hand : InteractionHand.values()) {
			ItemStack stack = hand == InteractionHand.MAIN_HAND ? player.getMainHandItem() : player.getOffhandItem();
			if (hand == InteractionHand.MAIN_HAND || !stack.isEmpty()) {
				poseStack.pushPose();
				renderArmWithItem(player, partialTick, hand, stack, poseStack);
				poseStack.popPose();
			}
		}
	}

	private void renderArmWithItem(LocalPlayer player, float partialTick, InteractionHand hand, ItemStack stack, PoseStack poseStack) {
		float side = hand == InteractionHand.MAIN_HAND ? 1.0F : -1.0F;
		poseStack.translate(side * 0.56F, -0.52F, -0.72F);
		Vector3f at = poseStack.origin();
		this.minecraft.out().println("  " + hand.name().toLowerCase(Locale.ROOT) + " " + (stack.isEmpty() ? "arm" : stack.getItemId())
				+ String.format(Locale.ROOT, " at %.2f %.2f %.2f", at.x, at.y, at.z));
	}
}
