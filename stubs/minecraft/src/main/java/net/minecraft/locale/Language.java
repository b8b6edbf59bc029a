// Stand-in for the Minecraft client's net.minecraft.locale.Language: the en_us strings of the game and each mod.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Language {
	private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
	/**
	 * One fixed instance in this stub; the game swaps its instance through Language.inject when
	 * the language changes.
	 */
	private static final Language INSTANCE = new Language();
	private final Map<String, String> strings = new HashMap<>();

	public static Language getInstance() {
		return INSTANCE;
	}

	/** Reads assets/<namespace>/lang/en_us.json of each namespace found by the loader. */
	public void load(ClassLoader loader, Iterable<String> namespaces) {
		for (String namespace : namespaces) {
			try (InputStream in = loader.getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
				if (in == null) {
					continue;
				}
				JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
				json.entrySet().forEach(entry -> this.strings.put(entry.getKey(), entry.getValue().getAsString()));
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read the language of " + namespace, e);
			}
		}
	}

	public boolean has(String key) {
		return this.strings.containsKey(key);
	}

	/** Formats a key with %s, %d and %n$s arguments; a missing key stands for itself. */
	public String format(String key, Object[] args) {
		String pattern = this.strings.getOrDefault(key, key);
		Matcher matcher = FORMAT.matcher(pattern);
		StringBuilder out = new StringBuilder();
		int next = 0;
		while (matcher.find()) {
			String replacement;
			if ("%".equals(matcher.group(2))) {
				replacement = "%";
			} else {
				int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
				Object arg = index < args.length ? args[index] : "";
				replacement = arg instanceof net.minecraft.network.chat.Component component ? component.getString() : String.valueOf(arg);
			}
			matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
		}
		matcher.appendTail(out);
		return out.toString();
	}
}
