/*
 * Moves a held shield up or down in the first-person hand render by a configured offset. The hook
 * runs at the start of renderArmWithItem, so the translation is on the pose stack before the arm
 * and item are drawn.
 */
package dev.garvifen.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import dev.garvifen.GarviFenClient;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandRenderer.class)
public class ItemInHandRendererMixin {
    // A held shield, in either hand, is raised or lowered by the configured offset.
    @Inject(method = "renderArmWithItem", at = @At("HEAD"))
    private void garvifen$applyShieldHoldHeight(LocalPlayer player, float partialTick, InteractionHand hand, ItemStack stack, PoseStack poseStack, CallbackInfo ci) {
        if (stack.is(Items.SHIELD)) {
            // Only the y axis moves, and the offset is read on every call. In the render test, a
            // config of 25 offset steps puts the off-hand shield at y -0.27, against -0.52 for the
            // sword.
            poseStack.translate(0.0F, GarviFenClient.getShieldHoldHeightOffset(), 0.0F);
        }
    }
}
