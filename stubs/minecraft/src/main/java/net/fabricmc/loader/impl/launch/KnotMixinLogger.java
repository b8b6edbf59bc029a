// Stand-in for Fabric Loader's Mixin logger (Knot): prints warnings and errors to System.err, the rest only with -Dgarvifen.mixin.debug=true.
package net.fabricmc.loader.impl.launch;

import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;

public final class KnotMixinLogger extends LoggerAdapterAbstract {
	public KnotMixinLogger(String id) {
		super(id);
	}

	@Override
	public String getType() {
		return "Knot stand-in logger";
	}

	@Override
	public void catching(Level level, Throwable t) {
		log(level, "Catching " + t, t);
	}

	@Override
	public void log(Level level, String message, Object... params) {
		FormattedMessage formatted = new FormattedMessage(message, params);
		print(level, formatted.getMessage(), formatted.hasThrowable() ? formatted.getThrowable() : null);
	}

	@Override
	public void log(Level level, String message, Throwable t) {
		print(level, message, t);
	}

	@Override
	public <T extends Throwable> T throwing(T t) {
		log(Level.DEBUG, "Throwing " + t, t);
		return t;
	}

	private void print(Level level, String message, Throwable t) {
		boolean always = level == Level.WARN || level == Level.ERROR || level == Level.FATAL;
		if (!always && !Boolean.getBoolean("garvifen.mixin.debug")) {
			return;
		}
		synchronized (System.err) {
			System.err.println("[" + level + "] [" + getId() + "] " + message);
			if (t != null) {
				t.printStackTrace();
			}
		}
	}
}
