// Stand-in for the Minecraft client's net.minecraft.util.ARGB colour helpers.
package net.minecraft.util;

public final class ARGB {
	private ARGB() {
	}

	/** White with the given alpha (0..1). */
	public static int white(float alpha) {
		return Math.round(Mth.clamp(alpha, 0.0F, 1.0F) * 255.0F) << 24 | 0xFFFFFF;
	}
}
