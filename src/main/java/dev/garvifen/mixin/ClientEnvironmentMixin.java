/*
 * Replaces the values a level reports for clock time, sky darkening, rain and thunder when
 * GarviFenClient asks for it, and otherwise returns the normal result. Each hook runs at RETURN,
 * so the original method still runs and only its result is swapped.
 */
package dev.garvifen.mixin;

import dev.garvifen.GarviFenClient;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Level.class)
public class ClientEnvironmentMixin {
    @Inject(method = {"getDefaultClockTime()J", "getOverworldClockTime()J"}, at = @At("RETURN"), cancellable = true)
    private void garvifen$overrideDayTime(CallbackInfoReturnable<Long> cir) {
        // A null tick count means no override. Both clock getters share this value, and
        // getSkyDarken derives its result from the same ticks so sky brightness matches the forced
        // time.
        Long overrideTicks = GarviFenClient.clientTimeOverrideTicks();
        if (overrideTicks != null) {
            cir.setReturnValue(overrideTicks);
        }
    }

    @Inject(method = "getSkyDarken()I", at = @At("RETURN"), cancellable = true)
    private void garvifen$overrideSkyDarken(CallbackInfoReturnable<Integer> cir) {
        Long overrideTicks = GarviFenClient.clientTimeOverrideTicks();
        if (overrideTicks != null) {
            cir.setReturnValue(GarviFenClient.clientSkyDarken(overrideTicks));
        }
    }

    @Inject(method = "getRainLevel(F)F", at = @At("RETURN"), cancellable = true)
    private void garvifen$clearRain(float partialTick, CallbackInfoReturnable<Float> cir) {
        // Rain and thunder are both forced to zero so no weather shows, whatever weather the level
        // holds.
        if (GarviFenClient.shouldClearWeatherClientSide()) {
            cir.setReturnValue(0.0F);
        }
    }

    @Inject(method = "getThunderLevel(F)F", at = @At("RETURN"), cancellable = true)
    private void garvifen$clearThunder(float partialTick, CallbackInfoReturnable<Float> cir) {
        if (GarviFenClient.shouldClearWeatherClientSide()) {
            cir.setReturnValue(0.0F);
        }
    }
}
