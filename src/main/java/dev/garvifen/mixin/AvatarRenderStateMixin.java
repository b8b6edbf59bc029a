/*
 * Gives each avatar render state an extra hidden flag, written and read through the
 * GarviFenHiddenState interface, so other code can mark a state and check it later.
 */
package dev.garvifen.mixin;

import dev.garvifen.GarviFenHiddenState;

import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(AvatarRenderState.class)
public class AvatarRenderStateMixin implements GarviFenHiddenState {
    @Unique
    private boolean garvifen$hidden;

    @Override
    public void garvifen$setHidden(boolean hidden) {
        this.garvifen$hidden = hidden;
    }

    @Override
    public boolean garvifen$isHidden() {
        return this.garvifen$hidden;
    }
}
