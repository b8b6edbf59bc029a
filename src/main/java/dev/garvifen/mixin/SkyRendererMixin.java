/*
 * Lets a client-side visual time replace the level's time in the sky. After the game has filled
 * SkyRenderState for the frame, the hook asks GarviFenClient for an override tick count and, if
 * there is one, rewrites that state from it.
 */
package dev.garvifen.mixin;

import dev.garvifen.GarviFenClient;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SkyRenderer;
import net.minecraft.client.renderer.state.level.SkyRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SkyRenderer.class)
public class SkyRendererMixin {
    // With a visual time set, the sun, moon, stars and sky colour follow it instead of the level.
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void garvifen$applyClientSkyOverride(ClientLevel level, float partialTick, Camera camera, SkyRenderState state, CallbackInfo ci) {
        Long overrideTicks = GarviFenClient.clientTimeOverrideTicks();
        // Null means no visual time is set, so the sky stays as the level produced it.
        if (overrideTicks != null) {
            GarviFenClient.applyClientSkyOverride(overrideTicks, state);
        }
    }
}
