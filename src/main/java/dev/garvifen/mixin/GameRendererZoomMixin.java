package dev.garvifen.mixin;

import dev.garvifen.GarviFenClient;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(GameRenderer.class)
public class GameRendererZoomMixin {
    /**
     * The world's FOV is divided by the zoom divisor. The hand's FOV (useFovSetting false) is
     * divided only when zoom is set to affect it.
     */
    @Inject(method = "getFov", at = @At("RETURN"), cancellable = true)
    private void garvifen$applyZoomFov(Camera camera, float partialTick, boolean useFovSetting, CallbackInfoReturnable<Float> cir) {
        if (useFovSetting || GarviFenClient.isZoomAffectHandFovEnabled()) {
            cir.setReturnValue(cir.getReturnValue() / GarviFenClient.zoomFovDivisor());
        }
    }
}
