// Stand-in for the Minecraft client's net.minecraft.client.main.Main: starts the client for the loader stand-in, runs
// the mods' "client" entrypoints, then plays the user's part from typed lines (see the README for the lines).
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.fabricmc.loader.impl.launch.ModCandidate;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.EntityHitResult;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;

/**
 * The game's own entry class parses launch options from its main arguments and runs the window's
 * loop; this one has no main method and is driven through run, which sets up the mods, fires their
 * client entrypoints, command registration and started event, opens the title screen and then
 * plays each typed line.
 */
public final class Main {
	/** Lines other stand-ins (an optional mod's) add, by their first word. */
	public static final Map<String, Consumer<String[]>> EXTRA_LINES = new HashMap<>();
	private static final Map<String, Integer> KEYS = Map.ofEntries(Map.entry("up", GLFW.GLFW_KEY_UP), Map.entry("down", GLFW.GLFW_KEY_DOWN),
			Map.entry("left", GLFW.GLFW_KEY_LEFT), Map.entry("right", GLFW.GLFW_KEY_RIGHT), Map.entry("enter", GLFW.GLFW_KEY_ENTER),
			Map.entry("kp_enter", GLFW.GLFW_KEY_KP_ENTER), Map.entry("escape", GLFW.GLFW_KEY_ESCAPE), Map.entry("backspace", GLFW.GLFW_KEY_BACKSPACE),
			Map.entry("space", GLFW.GLFW_KEY_SPACE), Map.entry("tab", GLFW.GLFW_KEY_TAB));
	private final Minecraft minecraft;
	private final PrintStream out;
	private final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
	private final FabricClientCommandSource source;

	private Main(Minecraft minecraft, PrintStream out) {
		this.minecraft = minecraft;
		this.out = out;
		this.source = new FabricClientCommandSource() {
			@Override
			public void sendFeedback(Component message) {
				minecraft.gui.getChat().addMessage(message);
			}

			@Override
			public void sendError(Component message) {
				out.println("[error] " + message.getString());
			}

			@Override
			public Minecraft getClient() {
				return minecraft;
			}
		};
	}

	/** Called by the loader stand-in through the game's class loader. */
	public static void run(Path gameDir, List<ModCandidate> mods, InputStream in, PrintStream out) throws Exception {
		FabricLoaderImpl.setup(gameDir, mods);
		List<String> namespaces = new ArrayList<>(List.of("minecraft"));
		mods.forEach(mod -> namespaces.add(mod.id()));
		Language.getInstance().load(Main.class.getClassLoader(), namespaces);
		Minecraft minecraft = new Minecraft(gameDir.toFile(), "Player", out);
		out.println("[loader] mods: " + String.join(", ", mods.stream().map(mod -> mod.id() + " " + mod.version()).toList()));
		FabricLoaderImpl.INSTANCE.invokeEntrypoints("client", ClientModInitializer.class, ClientModInitializer::onInitializeClient);
		Main main = new Main(minecraft, out);
		ClientCommandRegistrationCallback.EVENT.invoker().register(main.dispatcher, new net.minecraft.commands.CommandBuildContext() { });
		ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(minecraft);
		minecraft.gui.setScreen(new TitleScreen());
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String line;
		// Time passes only on tick, hold and frame lines, not on a clock as in the game; the loop
		// ends at end of input, on quit, or when a button stops the client, and stop is called
		// after the loop in each case.
		while (minecraft.isRunning() && (line = reader.readLine()) != null) {
			line = line.strip();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			out.println("> " + line);
			try {
				main.handle(line);
			} catch (RuntimeException e) {
				out.println("[input error] " + e);
			}
		}
		minecraft.stop();
		out.println("[client] stopped");
	}

	private void handle(String line) {
		if (line.startsWith("/")) {
			command(line.substring(1));
			return;
		}
		// Lines starting with a slash go to the client command dispatcher; others split on
		// whitespace, so "ping Steve 50" gives words[0] "ping" and args ["Steve", "50"].
		String[] words = line.split("\\s+");
		String[] args = java.util.Arrays.copyOfRange(words, 1, words.length);
		switch (words[0]) {
			case "world" -> world(args);
			case "disconnect" -> this.minecraft.disconnect();
			case "player" -> player(args);
			case "ping" -> latency(args[0]).setLatency(Integer.parseInt(args[1]));
			case "debugping" -> this.minecraft.getDebugOverlay().getPingLogger().logSample(Long.parseLong(args[0]));
			case "pos" -> entity(args.length > 3 ? args[3] : "self").setPos(Double.parseDouble(args[0]), Double.parseDouble(args[1]), Double.parseDouble(args[2]));
			case "rot" -> {
				this.minecraft.player.setYRot(Float.parseFloat(args[0]));
				this.minecraft.player.setXRot(Float.parseFloat(args[1]));
			}
			case "health" -> this.minecraft.player.setHealth(Float.parseFloat(args[0]));
			case "gamemode" -> this.minecraft.gameMode.setLocalMode(GameType.valueOf(args[0].toUpperCase(Locale.ROOT)));
			case "equip" -> this.minecraft.player.setItemSlot(EquipmentSlot.valueOf(args[0].toUpperCase(Locale.ROOT)), new ItemStack(Item.byId(args[1]),
					args.length > 2 ? Integer.parseInt(args[2]) : 1, args.length > 3 ? Integer.parseInt(args[3]) : 0, args.length > 4 ? Integer.parseInt(args[4]) : 0));
			case "look" -> this.minecraft.hitResult = "none".equals(args[0]) ? null : new EntityHitResult(entity(args[0]));
			case "camera" -> this.minecraft.options.setCameraType(CameraType.valueOf(args[0].toUpperCase(Locale.ROOT)));
			case "time" -> this.minecraft.level.setClockTime(Long.parseLong(args[0]));
			case "weather" -> this.minecraft.level.setWeather(Float.parseFloat(args[0]), Float.parseFloat(args[1]));
			case "level" -> this.out.println("[level] clock " + this.minecraft.level.getDefaultClockTime() + " overworld " + this.minecraft.level.getOverworldClockTime()
					+ " skyDarken " + this.minecraft.level.getSkyDarken() + " rain " + this.minecraft.level.getRainLevel(1.0F) + " thunder " + this.minecraft.level.getThunderLevel(1.0F));
			case "state" -> this.out.println("[state] pos " + this.minecraft.player.getX() + " " + this.minecraft.player.getY() + " " + this.minecraft.player.getZ()
					+ " rot " + this.minecraft.player.getYRot() + " " + this.minecraft.player.getXRot() + " health " + this.minecraft.player.getHealth()
					+ " mode " + this.minecraft.gameMode.getPlayerMode() + " sneaking " + this.minecraft.player.isShiftKeyDown() + " crouching " + this.minecraft.player.isCrouching() + " sneakKey " + this.minecraft.options.keyShift.isDown()
					+ " flyingSpeed " + this.minecraft.player.getAbilities().getFlyingSpeed() + " camera " + this.minecraft.options.getCameraType()
					+ " smoothCamera " + this.minecraft.options.smoothCamera);
			case "key" -> key(args);
			case "tick" -> ticks(args.length > 0 ? Integer.parseInt(args[0]) : 1);
			case "hold" -> {
				mapping(args[0]).setDown(true);
				ticks(Integer.parseInt(args[1]));
				mapping(args[0]).setDown(false);
			}
			case "wait" -> sleep(Long.parseLong(args[0]));
			case "frame" -> frames(args.length > 0 ? Integer.parseInt(args[0]) : 1);
			case "mouse" -> this.minecraft.mouseHandler.onMove(0L, this.minecraft.mouseHandler.xpos() + Double.parseDouble(args[0]), this.minecraft.mouseHandler.ypos() + Double.parseDouble(args[1]));
			case "scroll" -> this.minecraft.mouseHandler.onScroll(0L, 0.0, Double.parseDouble(args[0]));
			case "suggest" -> this.out.println("[suggestions] " + String.join(", ", this.dispatcher.getCompletionSuggestions(line.substring(line.indexOf('/') + 1), this.source).join().getList()));
			case "screen" -> screen(args[0]);
			case "print" -> printScreen();
			case "click" -> click(line.substring("click ".length()));
			case "select" -> row(line.substring("select ".length()), false);
			case "double" -> row(line.substring("double ".length()), true);
			case "clickat" -> clickAt(Double.parseDouble(args[0]), Double.parseDouble(args[1]));
			case "type" -> {
				line.substring("type ".length()).chars().forEach(c -> currentScreen().charTyped((char) c));
				this.minecraft.runAllTasks();
			}
			case "press" -> press(args);
			case "esc" -> press(new String[] {"escape"});
			case "modmenu" -> modMenu(args[0]);
			case "quit" -> this.minecraft.stop();
			default -> {
				Consumer<String[]> extra = EXTRA_LINES.get(words[0]);
				if (extra == null) {
					throw new IllegalArgumentException("unknown line: " + words[0]);
				}
				extra.accept(args);
			}
		}
	}

	private void command(String command) {
		try {
			this.dispatcher.execute(command, this.source);
		} catch (CommandSyntaxException e) {
			this.out.println("[error] " + e.getMessage());
			this.out.println("[error] " + e.getInput().substring(0, Math.min(e.getCursor(), e.getInput().length())) + "<--[HERE]");
		}
	}

	private void world(String[] args) {
		if ("server".equals(args[0])) {
			this.minecraft.connectToServer(new ServerData(args.length > 2 ? args[2] : "Server", args[1]));
		} else {
			this.minecraft.joinSingleplayerWorld(args.length > 1 ? args[1] : "world", args.length > 1 ? args[1] : "New World");
		}
	}

	/** player NAME [PING] [X Y Z]: a player in the tab list (PING -1: none yet) and, with a position, in the world. */
	private void player(String[] args) {
		GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + args[0]).getBytes(StandardCharsets.UTF_8)), args[0]);
		if (args.length > 1) {
			this.minecraft.getConnection().addPlayer(new PlayerInfo(profile, Integer.parseInt(args[1])));
		}
		if (args.length > 4) {
			RemotePlayer remote = new RemotePlayer(profile);
			remote.setPos(Double.parseDouble(args[2]), Double.parseDouble(args[3]), Double.parseDouble(args[4]));
			this.minecraft.level.players().add(remote);
		}
	}

	private PlayerInfo latency(String name) {
		String wanted = "self".equals(name) ? this.minecraft.getGameProfile().name() : name;
		return this.minecraft.getConnection().getOnlinePlayers().stream().filter(info -> info.getProfile().name().equals(wanted)).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("no tab-list entry " + name));
	}

	private Player entity(String name) {
		if ("self".equals(name)) {
			return this.minecraft.player;
		}
		return this.minecraft.level.players().stream().filter(player -> player.getGameProfile().name().equals(name)).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("no player " + name));
	}

	/** A mapping by its name, or by the last part of it (zoom for key.garvifen.zoom, sneak for key.sneak). */
	private KeyMapping mapping(String name) {
		return this.minecraft.options.keyMappings.stream().filter(key -> key.getName().equals(name) || key.getName().endsWith("." + name)).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("no key mapping " + name));
	}

	private void key(String[] args) {
		KeyMapping key = mapping(args[1]);
		switch (args[0]) {
			case "press" -> key.setDown(true);
			case "release" -> key.setDown(false);
			case "tap" -> {
				key.setDown(true);
				key.setDown(false);
			}
			default -> throw new IllegalArgumentException("key press|release|tap NAME");
		}
	}

	private void ticks(int count) {
		for (int i = 0; i < count; i++) {
			this.minecraft.tick();
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void frames(int count) {
		for (int i = 0; i < count; i++) {
			this.out.println("[frame]");
			this.minecraft.renderFrame(new GuiGraphicsExtractor(this.out, this.minecraft.getWindow().getGuiScaledWidth(), this.minecraft.getWindow().getGuiScaledHeight()));
		}
	}

	private Screen currentScreen() {
		Screen screen = this.minecraft.gui.screen();
		if (screen == null) {
			throw new IllegalStateException("no screen is open");
		}
		return screen;
	}

	private void screen(String which) {
		Screen parent = this.minecraft.gui.screen();
		switch (which) {
			case "title" -> this.minecraft.gui.setScreen(new TitleScreen());
			case "pause" -> this.minecraft.gui.setScreen(new PauseScreen(true));
			case "worlds" -> this.minecraft.gui.setScreen(new SelectWorldScreen(parent));
			case "servers" -> this.minecraft.gui.setScreen(new JoinMultiplayerScreen(parent));
			case "none" -> this.minecraft.gui.setScreen(null);
			default -> throw new IllegalArgumentException("screen title|pause|worlds|servers|none");
		}
		this.minecraft.runAllTasks();
	}

	private static String label(GuiEventListener child) {
		return child instanceof AbstractWidget widget && widget.getMessage() != null ? widget.getMessage().getString() : "";
	}

	/** The widgets of the open screen with their state, then what the screen draws. */
	private void printScreen() {
		this.minecraft.runAllTasks();
		Screen screen = currentScreen();
		this.out.println("[screen] " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"");
		for (GuiEventListener child : screen.children()) {
			if (child instanceof ObjectSelectionList<?> list) {
				this.out.println("  list, " + list.children().size() + " rows" + (list.getSelected() == null ? "" : ", selected: " + list.getSelected().getNarration().getString()));
				for (ObjectSelectionList.Entry<?> entry : list.children()) {
					this.out.println("    row " + entry.getNarration().getString());
				}
			} else if (child instanceof AbstractWidget widget) {
				this.out.println("  widget " + widget.getClass().getSimpleName() + " \"" + label(child) + "\" at " + widget.getX() + "," + widget.getY()
						+ " size " + widget.getWidth() + "x" + widget.getHeight() + (widget.active ? "" : " inactive")
						+ (widget.getTooltip() == null ? "" : " tooltip \"" + widget.getTooltip().message().getString() + "\""));
			}
		}
		screen.extractRenderState(new GuiGraphicsExtractor(this.out, screen.width, screen.height), -1, -1, 1.0F);
	}

	/**
	 * Clicks the middle of the first widget whose label is the text (or, failing that, starts with it); "LABEL #N" clicks
	 * the Nth widget with that label.
	 */
	private void click(String text) {
		Screen screen = currentScreen();
		AbstractWidget found = null;
		int nth = 1;
		// For "Save #2" nth becomes 2 and text "Save"; the first loop counts exact labels down and
		// takes the second one, and only if none is found does the second loop take the first
		// widget whose label starts with the text, ignoring nth.
		if (text.matches(".* #\\d+")) {
			nth = Integer.parseInt(text.substring(text.lastIndexOf('#') + 1));
			text = text.substring(0, text.lastIndexOf(" #"));
		}
		for (GuiEventListener child : screen.children()) {
			if (child instanceof AbstractWidget widget && !(child instanceof ObjectSelectionList<?>) && label(child).equals(text) && --nth == 0) {
				found = widget;
				break;
			}
		}
		for (GuiEventListener child : screen.children()) {
			if (found == null && child instanceof AbstractWidget widget && !(child instanceof ObjectSelectionList<?>) && label(child).startsWith(text)) {
				found = widget;
			}
		}
		if (found == null) {
			throw new IllegalArgumentException("no widget \"" + text + "\"");
		}
		// The click lands on the widget's centre, so a widget at 100,50 sized 200x20 is clicked at
		// 200.0,60.0, and it goes through the screen's own click routing.
		boolean handled = screen.mouseClicked(new MouseButtonEvent(found.getX() + found.getWidth() / 2.0, found.getY() + found.getHeight() / 2.0, 0), false);
		this.out.println("[click] \"" + label(found) + "\"" + (handled ? "" : " (not handled)"));
		this.minecraft.runAllTasks();
	}

	/** A left click at a point of the open screen, as drawn by the frame before it (drawn here, unprinted). */
	private void clickAt(double x, double y) {
		Screen screen = currentScreen();
		screen.extractRenderState(new GuiGraphicsExtractor(new PrintStream(OutputStream.nullOutputStream()), screen.width, screen.height), (int) x, (int) y, 1.0F);
		boolean handled = screen.mouseClicked(new MouseButtonEvent(x, y, 0), false);
		this.out.println("[click] " + (int) x + "," + (int) y + (handled ? "" : " (not handled)"));
		this.minecraft.runAllTasks();
	}

	/** Clicks (twice for a double click) the first list row whose narration contains the text, scrolled into view. */
	private void row(String text, boolean doubled) {
		Screen screen = currentScreen();
		for (GuiEventListener child : screen.children()) {
			if (child instanceof ObjectSelectionList<?> list) {
				List<? extends ObjectSelectionList.Entry<?>> rows = list.children();
				for (int i = 0; i < rows.size(); i++) {
					if (rows.get(i).getNarration().getString().contains(text)) {
						// Scrolled just far enough for the row to show, as a user scrolls to it.
						list.setScrollAmount(list.getRowTop(i) + list.scrollAmount() + 20 - (list.getY() + list.getHeight()));
						double x = list.getRowLeft() + 40;
						double y = list.getRowTop(i) + 10;
						screen.mouseClicked(new MouseButtonEvent(x, y, 0), false);
						// The second, doubled click is sent only when the first left the same
						// screen open, so a row whose single click changes screens is not clicked
						// twice.
						if (doubled && this.minecraft.gui.screen() == screen) {
							screen.mouseClicked(new MouseButtonEvent(x, y, 0), true);
						}
						this.minecraft.runAllTasks();
						return;
					}
				}
			}
		}
		throw new IllegalArgumentException("no row \"" + text + "\"");
	}

	/** Opens a mod's settings from Mod Menu, when Mod Menu is installed. */
	private void modMenu(String modId) {
		if (!FabricLoaderImpl.INSTANCE.isModLoaded("modmenu")) {
			this.out.println("[modmenu] not installed");
			return;
		}
		try {
			Object opened = Class.forName("com.terraformersmc.modmenu.ModMenu", true, Main.class.getClassLoader()).getMethod("openConfigScreen", String.class).invoke(null, modId);
			this.out.println("[modmenu] " + modId + (Boolean.TRUE.equals(opened) ? " settings opened" : " has no settings screen"));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** press KEY [shift]: a key on the open screen. */
	private void press(String[] args) {
		Integer key = KEYS.get(args[0].toLowerCase(Locale.ROOT));
		if (key == null) {
			throw new IllegalArgumentException("keys: " + KEYS.keySet());
		}
		int modifiers = args.length > 1 && "shift".equals(args[1]) ? GLFW.GLFW_MOD_SHIFT : 0;
		currentScreen().keyPressed(new KeyEvent(key, 0, modifiers));
		this.minecraft.runAllTasks();
	}
}
