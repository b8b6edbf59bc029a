/*
 * Adjusts the camera as it aligns with its entity. While perspective freelook is on, the freelook
 * yaw and pitch replace the entity's rotation before the third-person move. After alignment, the
 * camera is shifted along its view axis by GarviFenClient's distance offset.
 */
package dev.garvifen.mixin;

import dev.garvifen.GarviFenClient;

import net.minecraft.client.Camera;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class CameraFreelookMixin {
    @Shadow
    protected abstract void setRotation(float yRot, float xRot);

    @Shadow
    protected abstract void move(float forward, float up, float right);

    @Shadow
    protected abstract float getMaxZoom(float zoom);

    // Runs just before the detached flag is written, so the third-person offset uses the freelook rotation.
    @Inject(method = "alignWithEntity", at = @At(value = "FIELD", target = "Lnet/minecraft/client/Camera;detached:Z", opcode = Opcodes.PUTFIELD, shift = At.Shift.BEFORE))
    private void garvifen$applyFreelookRotationBeforeThirdPersonMove(float partialTick, CallbackInfo ci) {
        if (GarviFenClient.isPerspectiveFreelookActive()) {
            setRotation(GarviFenClient.getPerspectiveYaw(), GarviFenClient.getPerspectivePitch());
        }
    }

    /**
     * Runs after alignment so the shift follows the final rotation; move's first argument is
     * forward distance, so a negative value pulls the camera back.
     */
    @Inject(method = "alignWithEntity", at = @At("RETURN"))
    private void garvifen$applyFreelookDistanceOffset(float partialTick, CallbackInfo ci) {
        float distanceOffset = GarviFenClient.perspectiveCameraDistanceOffset();
        // Offsets within 0.001 of zero do nothing; an offset of 3.0 backs off by getMaxZoom(3.0),
        // and an offset of -2.0 moves forward 2.0 with no such limit.
        if (distanceOffset > 0.001F) {
            move(-getMaxZoom(distanceOffset), 0.0F, 0.0F);
        } else if (distanceOffset < -0.001F) {
            move(-distanceOffset, 0.0F, 0.0F);
        }
    }
}
