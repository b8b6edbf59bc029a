package dev.garvifen.mixin;

import dev.garvifen.GarviFenClient;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

@Mixin(MouseHandler.class)
public class MouseHandlerMixin {
    @Shadow
    private double accumulatedDX;

    @Shadow
    private double accumulatedDY;

    // Every cursor event is sampled for the mouse diagnostics.
    @Inject(method = "onMove", at = @At("HEAD"))
    private void garvifen$recordMouseMove(double x, double y, CallbackInfo ci) {
        GarviFenClient.recordMouseMove(x, y);
    }

    // The moved distance is scaled before it becomes a turn, so looking is slower while zoomed.
    @Inject(method = "turnPlayer", at = @At("HEAD"))
    private void garvifen$scaleZoomLook(CallbackInfo ci) {
        double multiplier = GarviFenClient.zoomLookSensitivityMultiplier();
        this.accumulatedDX *= multiplier;
        this.accumulatedDY *= multiplier;
    }

    // When freelook consumes the turn it turns the camera, and the player keeps its rotation.
    @Inject(method = "turnPlayer", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/player/LocalPlayer;turn(DD)V"), cancellable = true, locals = LocalCapture.CAPTURE_FAILHARD)
    private void garvifen$handlePerspectiveTurn(CallbackInfo ci, double speed, double factor, double deltaX, double deltaY) {
        if (GarviFenClient.handlePerspectiveTurn(deltaX, deltaY)) {
            ci.cancel();
        }
    }

    // A scroll taken by zoom steps or the freelook distance does not reach the hotbar.
    @Inject(method = "onScroll", at = @At("HEAD"), cancellable = true)
    private void garvifen$handleZoomScroll(double amount, CallbackInfo ci) {
        if (GarviFenClient.handleZoomScroll(amount)) {
            ci.cancel();
        }
    }
}
