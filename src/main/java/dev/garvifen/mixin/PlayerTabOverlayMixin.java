package dev.garvifen.mixin;

import dev.garvifen.GarviFenClient;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PlayerTabOverlay.class)
public class PlayerTabOverlayMixin {
    // The ping is appended to each row's name in the "names" and "both" modes.
    @Inject(method = "getNameForDisplay", at = @At("RETURN"), cancellable = true)
    private void garvifen$decorateTabName(PlayerInfo info, CallbackInfoReturnable<Component> cir) {
        cir.setReturnValue(GarviFenClient.decorateTabName(info, cir.getReturnValue()));
    }

    // The ping label is drawn after the row's ping icon, in the "icon" and "both" modes.
    @Inject(method = "renderPingIcon", at = @At("TAIL"))
    private void garvifen$renderTabPing(GuiGraphicsExtractor graphics, int width, int x, int y, PlayerInfo info, CallbackInfo ci) {
        GarviFenClient.renderTabPing(graphics, width, x, y, info);
    }
}
