package dev.garvifen.mixin;

import dev.garvifen.GarviFenClient;
import dev.garvifen.GarviFenHiddenState;

import java.util.List;

import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Avatar;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AvatarRenderer.class)
public class AvatarRendererMixin {
    // The local player's own name tag is forced in third person when the setting is on.
    @Inject(method = "shouldShowName", at = @At("HEAD"), cancellable = true)
    private void garvifen$forcePerspectiveNametag(Avatar avatar, CallbackInfoReturnable<Boolean> cir) {
        if (GarviFenClient.shouldForcePerspectiveNametag(avatar)) {
            cir.setReturnValue(true);
        }
    }

    /**
     * Runs once the state is filled: the name tag gets the ping prefix, and the hidden flag is
     * set on every extraction, so a player shown again is drawn again.
     */
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void garvifen$decorateAndHide(Avatar avatar, AvatarRenderState state, float partialTick, CallbackInfo ci) {
        state.nameTag = GarviFenClient.decorateWorldNameTag(avatar, state.nameTag);
        ((GarviFenHiddenState) state).garvifen$setHidden(GarviFenClient.shouldHide(avatar));
    }

    @Inject(method = "submit", at = @At("HEAD"), cancellable = true)
    private void garvifen$skipHidden(AvatarRenderState state, List<EntityRenderState> drawn, CallbackInfo ci) {
        if (((GarviFenHiddenState) state).garvifen$isHidden()) {
            ci.cancel();
        }
    }
}
