// Stand-in for Fabric Loader's Mixin service (Knot): lets the Mixin library read classes and resources of the current launch.
package net.fabricmc.loader.impl.launch;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;

public final class MixinServiceKnot extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
	// The transformer is made once per JVM; each launch has a fresh loader.
	private static volatile KnotClassLoader loader;
	private static IMixinTransformerFactory transformerFactory;
	private static IMixinTransformer transformer;

	static void setLoader(KnotClassLoader launchLoader) {
		loader = launchLoader;
	}

	static synchronized IMixinTransformer createTransformer() {
		if (transformer == null) {
			if (transformerFactory == null) {
				throw new IllegalStateException("Mixin did not offer a transformer factory");
			}
			transformer = transformerFactory.createTransformer();
		}
		return transformer;
	}

	static synchronized IMixinTransformer transformer() {
		if (transformer == null) {
			throw new IllegalStateException("Mixin transformer not created yet");
		}
		return transformer;
	}

	private static ClassLoader resourceLoader() {
		ClassLoader current = loader;
		return current != null ? current : MixinServiceKnot.class.getClassLoader();
	}

	@Override
	public void offer(IMixinInternal internal) {
		if (internal instanceof IMixinTransformerFactory factory) {
			synchronized (MixinServiceKnot.class) {
				transformerFactory = factory;
			}
		}
		super.offer(internal);
	}

	@Override
	public String getName() {
		return "Knot stand-in";
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public IClassProvider getClassProvider() {
		return this;
	}

	@Override
	public IClassBytecodeProvider getBytecodeProvider() {
		return this;
	}

	@Override
	public ITransformerProvider getTransformerProvider() {
		return null;
	}

	@Override
	public IClassTracker getClassTracker() {
		return null;
	}

	@Override
	public IMixinAuditTrail getAuditTrail() {
		return null;
	}

	@Override
	public Collection<String> getPlatformAgents() {
		return List.of(KnotPlatformAgent.class.getName());
	}

	@Override
	public IContainerHandle getPrimaryContainer() {
		return new ContainerHandleVirtual(getName());
	}

	@Override
	public InputStream getResourceAsStream(String name) {
		return resourceLoader().getResourceAsStream(name);
	}

	@Override
	protected ILogger createLogger(String name) {
		return new KnotMixinLogger(name);
	}

	@Override
	@SuppressWarnings("deprecation")
	public URL[] getClassPath() {
		KnotClassLoader current = loader;
		return current != null ? current.getURLs() : new URL[0];
	}

	@Override
	public Class<?> findClass(String name) throws ClassNotFoundException {
		return findClass(name, true);
	}

	@Override
	public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
		return Class.forName(name, initialize, resourceLoader());
	}

	@Override
	public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
		return Class.forName(name, initialize, MixinServiceKnot.class.getClassLoader());
	}

	@Override
	public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
		return getClassNode(name, true);
	}

	@Override
	public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
		return getClassNode(name, runTransformers, ClassReader.EXPAND_FRAMES);
	}

	// Always the untransformed bytes: this launch's roots first, then the parent (libraries, the JDK).
	@Override
	public ClassNode getClassNode(String name, boolean runTransformers, int flags) throws ClassNotFoundException, IOException {
		byte[] bytes;
		try (InputStream in = resourceLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
			if (in == null) {
				throw new ClassNotFoundException(name);
			}
			bytes = in.readAllBytes();
		}
		ClassNode node = new ClassNode();
		new ClassReader(bytes).accept(node, flags);
		return node;
	}
}
