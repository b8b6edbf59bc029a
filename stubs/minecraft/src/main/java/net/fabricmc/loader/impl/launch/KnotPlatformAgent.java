// Stand-in for Fabric Loader's Mixin platform agent (Knot): client side, and keeps the phase switch Mixin hands over.
package net.fabricmc.loader.impl.launch;

import org.spongepowered.asm.launch.platform.IMixinPlatformServiceAgent;
import org.spongepowered.asm.launch.platform.MixinPlatformAgentAbstract;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.util.IConsumer;

import java.util.Collection;
import java.util.List;

public final class KnotPlatformAgent extends MixinPlatformAgentAbstract implements IMixinPlatformServiceAgent {
	static volatile IConsumer<MixinEnvironment.Phase> phaseConsumer;

	@Override
	public void init() {
	}

	@Override
	public String getSideName() {
		return "CLIENT";
	}

	@Override
	public Collection<IContainerHandle> getMixinContainers() {
		return List.of();
	}

	@Override
	@SuppressWarnings("deprecation")
	public void wire(MixinEnvironment.Phase phase, IConsumer<MixinEnvironment.Phase> phaseConsumer) {
		KnotPlatformAgent.phaseConsumer = phaseConsumer;
	}
}
