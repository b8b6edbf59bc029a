// Stand-in for the Minecraft client's net.minecraft.client.gui.GuiGraphicsExtractor: instead of drawing, it prints each
// text, fill, item and texture with its position (after the pose transform) and colour.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import java.io.PrintStream;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
	private final PrintStream out;
	private final int guiWidth;
	private final int guiHeight;
	private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

	public GuiGraphicsExtractor(PrintStream out, int guiWidth, int guiHeight) {
		this.out = out;
		this.guiWidth = guiWidth;
		this.guiHeight = guiHeight;
	}

	public int guiWidth() {
		return this.guiWidth;
	}

	public int guiHeight() {
		return this.guiHeight;
	}

	public Matrix3x2fStack pose() {
		return this.pose;
	}

	private String at(int x, int y) {
		Vector2f point = this.pose.transformPosition(new Vector2f(x, y));
		return Math.round(point.x) + "," + Math.round(point.y);
	}

	private static String color(int color) {
		return String.format("#%08X", color);
	}

	/** Colours are ARGB: text with alpha 0 is fully transparent, so nothing is drawn. */
	public void text(Font font, String text, int x, int y, int color, boolean shadow) {
		if ((color >>> 24) == 0) {
			return;
		}
		// The font and shadow flag are ignored; the game draws a shadow copy when the flag is
		// true.
		this.out.println("  text \"" + text + "\" at " + at(x, y) + " " + color(color));
	}

	public void text(Font font, String text, int x, int y, int color) {
		text(font, text, x, y, color, true);
	}

	/** A component's own colour, when set, is printed after the text. */
	public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
		Integer own = text instanceof MutableComponent mutable ? mutable.getColor() : null;
		text(font, text.getString() + (own == null ? "" : " {" + color(own | 0xFF000000) + "}"), x, y, color, shadow);
	}

	public void text(Font font, Component text, int x, int y, int color) {
		text(font, text, x, y, color, true);
	}

	public void centeredText(Font font, Component text, int x, int y, int color) {
		text(font, text, x - font.width(text) / 2, y, color);
	}

	public void centeredText(Font font, String text, int x, int y, int color) {
		text(font, text, x - font.width(text) / 2, y, color);
	}

	public void fill(int x1, int y1, int x2, int y2, int color) {
		// Corners print as passed; the game swaps them so each pair is ordered.
		this.out.println("  fill " + at(x1, y1) + " to " + at(x2, y2) + " " + color(color));
	}

	public void item(ItemStack stack, int x, int y) {
		this.out.println("  item " + stack.getItemId() + " at " + at(x, y));
	}

	public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
			int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) {
		// The UV and region sizes are ignored; the game uses them to pick the texture area.
		this.out.println("  texture " + texture + " at " + at(x, y) + " size " + width + "x" + height + " " + color(color));
	}

	public void sprite(String name, int x, int y, int width, int height) {
		this.out.println("  sprite " + name + " at " + at(x, y) + " size " + width + "x" + height);
	}
}
