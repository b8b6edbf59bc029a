// Stand-in for the Minecraft client's net.minecraft.world.entity.Avatar: a player-shaped entity.
package net.minecraft.world.entity;

import java.util.UUID;

public abstract class Avatar extends LivingEntity {
	protected Avatar(UUID uuid) {
		super(uuid);
	}
}
