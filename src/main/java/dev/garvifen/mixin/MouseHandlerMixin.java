package dev.garvifen.mixin;

import dev.garvifen.GarviFenClient;

import net.minecraft.client.MouseHandler;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
public class MouseHandlerMixin {
    @Shadow
    private double accumulatedDX;

    @Shadow
    private double accumulatedDY;

    // Every cursor event is sampled for the mouse diagnostics.
    @Inject(method = "onMove", at = @At("HEAD"))
    private void garvifen$recordMouseMove(long window, double xpos, double ypos, CallbackInfo ci) {
        GarviFenClient.recordMouseMove(xpos, ypos);
    }

    // The moved distance is scaled before it becomes a turn, so looking is slower while zoomed.
    @Inject(method = "turnPlayer", at = @At("HEAD"))
    private void garvifen$scaleZoomLook(double movementTime, CallbackInfo ci) {
        double multiplier = GarviFenClient.zoomLookSensitivityMultiplier();
        this.accumulatedDX *= multiplier;
        this.accumulatedDY *= multiplier;
    }

    // When freelook consumes the turn it turns the camera, and the player keeps its rotation.
    @Redirect(method = "turnPlayer", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/player/LocalPlayer;turn(DD)V"))
    private void garvifen$handlePerspectiveTurn(LocalPlayer player, double deltaX, double deltaY) {
        if (!GarviFenClient.handlePerspectiveTurn(deltaX, deltaY)) {
            player.turn(deltaX, deltaY);
        }
    }

    // A scroll taken by zoom steps or the freelook distance does not reach the hotbar.
    @Inject(method = "onScroll", at = @At("HEAD"), cancellable = true)
    private void garvifen$handleZoomScroll(long window, double xOffset, double yOffset, CallbackInfo ci) {
        if (GarviFenClient.handleZoomScroll(yOffset)) {
            ci.cancel();
        }
    }
}
