// Stand-in for the Minecraft client's net.minecraft.client.Minecraft: the client's state (options, screen, world,
// player, connection), its task queue, its tick, which fires Fabric API's tick events, and its frame.
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.gui.components.debug.DebugScreenOverlay;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.SkyRenderer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

/**
 * Runs no loop of its own, unlike the game: the caller drives tick, renderFrame and the input
 * callbacks, and each frame prints text lines to the given stream where the game would draw.
 */
public class Minecraft implements Executor {
	private static Minecraft instance;
	public final File gameDirectory;
	public final Options options = new Options();
	public final Font font = new Font();
	public final Gui gui;
	public final GameRenderer gameRenderer = new GameRenderer(this);
	public final MouseHandler mouseHandler = new MouseHandler(this);
	private final SkyRenderer skyRenderer = new SkyRenderer();
	private final AvatarRenderer avatarRenderer = new AvatarRenderer(this);
	private final PlayerTabOverlay tabList = new PlayerTabOverlay(this);
	public LocalPlayer player;
	public ClientLevel level;
	public MultiPlayerGameMode gameMode;
	public HitResult hitResult;
	private final PrintStream out;
	private final Window window = new Window();
	private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private final GameProfile profile;
	private ClientPacketListener connection;
	private ServerData currentServer;
	private Entity cameraEntity;
	private long lastFrameNanos;
	private int fps;
	private boolean running = true;

	public Minecraft(File gameDirectory, String playerName, PrintStream out) {
		instance = this;
		this.gameDirectory = gameDirectory;
		this.out = out;
		// The profile is an offline one built from the name alone, where the game takes it from
		// the user it was launched with.
		this.profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes()), playerName);
		this.gui = new Gui(this);
	}

	public static Minecraft getInstance() {
		return instance;
	}

	public PrintStream out() {
		return this.out;
	}

	public Window getWindow() {
		return this.window;
	}

	public DebugScreenOverlay getDebugOverlay() {
		return this.debugOverlay;
	}

	public ClientPacketListener getConnection() {
		return this.connection;
	}

	public ServerData getCurrentServer() {
		return this.currentServer;
	}

	public Entity getCameraEntity() {
		// Falls back to the player while no camera entity is set, whereas the game returns the
		// field as it is.
		return this.cameraEntity != null ? this.cameraEntity : this.player;
	}

	public int getFps() {
		return this.fps;
	}

	public String getLaunchedVersion() {
		// A fixed string here; the game returns the version it was launched with.
		return "stand-in";
	}

	public GameProfile getGameProfile() {
		return this.profile;
	}

	public boolean isRunning() {
		return this.running;
	}

	/** Queues a task for the client thread; it runs at the next tick or frame. */
	@Override
	public void execute(Runnable task) {
		// Always queues, whereas the game runs the task at once when called on the client thread
		// outside another task.
		this.tasks.add(task);
	}

	public void runAllTasks() {
		Runnable task;
		while ((task = this.tasks.poll()) != null) {
			task.run();
		}
	}

	public void tick() {
		runAllTasks();
		ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
		if (this.gui.screen() != null) {
			this.gui.screen().tick();
		}
		if (this.level != null) {
			this.level.tick();
		}
		if (this.player != null) {
			this.player.setCrouching(this.player.isShiftKeyDown());
			this.player.setShiftKeyDown(this.options.keyShift.isDown());
		}
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
	}

	/**
	 * Draws one frame. In a world: the camera, the sky, each player (the camera's own entity only when the camera is
	 * detached), the tab list while its key is held, the hands in first person, then the HUD. Then the open screen.
	 */
	public void renderFrame(GuiGraphicsExtractor graphics) {
		runAllTasks();
		long now = System.nanoTime();
		if (this.lastFrameNanos != 0L) {
			// Taken from the gap since the last frame and capped at 1000, where the game counts
			// the frames of each second; frames 16 ms apart give 1e9 / 16e6 = 62.
			this.fps = (int) Math.min(1000L, 1_000_000_000L / Math.max(1L, now - this.lastFrameNanos));
		}
		this.lastFrameNanos = now;
		this.mouseHandler.handleAccumulatedMovement();
		if (this.player != null) {
			Camera camera = this.gameRenderer.getMainCamera();
			camera.setup(getCameraEntity(), !this.options.getCameraType().isFirstPerson(), this.options.getCameraType() == CameraType.THIRD_PERSON_FRONT, 1.0F);
			this.out.println(String.format(Locale.ROOT, "[camera] yaw %.1f pitch %.1f distance %.2f fov %.2f hand fov %.2f%s", camera.getYRot(), camera.getXRot(),
					camera.distanceToEntity(), this.gameRenderer.getFov(camera, 1.0F, true), this.gameRenderer.getFov(camera, 1.0F, false), this.options.smoothCamera ? " cinematic" : ""));
			SkyRenderState sky = new SkyRenderState();
			this.skyRenderer.extractRenderState(this.level, 1.0F, camera, sky);
			this.out.println(String.format(Locale.ROOT, "[sky] sun %.3f moon %.3f stars %.3f star brightness %.3f rain brightness %.2f colour #%06X dark disc %s",
					sky.sunAngle, sky.moonAngle, sky.starAngle, sky.starBrightness, sky.rainBrightness, sky.skyColor, sky.shouldRenderDarkDisc));
			List<EntityRenderState> drawn = new ArrayList<>();
			for (Player avatar : this.level.players()) {
				if (avatar != getCameraEntity() || camera.isDetached()) {
					AvatarRenderState state = new AvatarRenderState();
					this.avatarRenderer.extractRenderState(avatar, state, 1.0F);
					this.avatarRenderer.submit(state, drawn);
					this.out.println("[player] " + state.name + (!drawn.contains(state) ? " not drawn"
							: state.nameTag == null ? " drawn, no name tag" : " drawn, name tag \"" + state.nameTag.getString() + "\""));
				}
			}
			if (this.options.keyPlayerList.isDown()) {
				this.out.println("[tab list]");
				this.tabList.render(graphics, graphics.guiWidth());
			}
			if (!camera.isDetached()) {
				this.gameRenderer.itemInHandRenderer.renderHandsWithItems(1.0F, new PoseStack(), this.player);
			}
			this.out.println("[hud]");
			this.gui.extractRenderState(graphics, 1.0F);
		}
		if (this.gui.screen() != null) {
			this.gui.screen().extractRenderState(graphics, -1, -1, 1.0F);
		}
	}

	/** Enters a world: a singleplayer world, or a server when one is given. */
	public void enterWorld(ServerData server) {
		// The world is entered at once, with none of the loading or server handshake the game goes
		// through.
		this.currentServer = server;
		this.level = new ClientLevel(Level.OVERWORLD);
		this.gameMode = new MultiPlayerGameMode();
		this.connection = new ClientPacketListener();
		this.player = new LocalPlayer(this, this.profile);
		this.level.players().add(this.player);
		this.connection.addPlayer(new PlayerInfo(this.profile, 0));
		this.gui.setScreen(null);
	}

	public void joinSingleplayerWorld(String levelId, String levelName) {
		this.out.println("[world] singleplayer " + levelId + " \"" + levelName + "\"");
		enterWorld(null);
	}

	public void connectToServer(ServerData server) {
		this.out.println("[world] server " + server.ip + " \"" + server.name + "\"");
		enterWorld(server);
	}

	public void disconnect() {
		this.player = null;
		this.level = null;
		this.connection = null;
		this.gameMode = null;
		this.currentServer = null;
		this.hitResult = null;
		this.cameraEntity = null;
		this.gui.setScreen(new TitleScreen());
	}

	/** Fires CLIENT_STOPPING once, as the game does when it closes. */
	public void stop() {
		if (this.running) {
			this.running = false;
			ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(this);
		}
	}
}
