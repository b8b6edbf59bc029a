/*
 * Provides a 20×20 button that draws the standard button background and then the mod's icon.png on
 * top. The icon is scaled into a 16×16 square inset by 2 pixels and tinted white at the button's
 * alpha, so it fades along with the button. The same translatable text is used both as the button
 * message, which the default narration reads, and as its hover tooltip.
 */
package dev.garvifen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

public final class ZfdMainMenuButton extends Button {
    private static final Identifier ICON = Identifier.fromNamespaceAndPath("garvifen", "icon.png");
    private static final int ICON_TEXTURE_WIDTH = 256;
    private static final int ICON_TEXTURE_HEIGHT = 256;

    public ZfdMainMenuButton(int x, int y, OnPress onPress) {
        super(
                x,
                y,
                20,
                20,
                Component.translatable("text.garvifen.menu_button.tooltip"),
                onPress,
                DEFAULT_NARRATION
        );
        // Because the button has no visible label, the tooltip is the only on-screen text.
        this.setTooltip(Tooltip.create(Component.translatable("text.garvifen.menu_button.tooltip")));
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {
        this.extractDefaultSprite(graphics);
        // Samples the whole 256×256 texture from its top-left corner and draws it scaled down into
        // the 16×16 square.
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                ICON,
                this.getX() + 2,
                this.getY() + 2,
                0.0F,
                0.0F,
                16,
                16,
                ICON_TEXTURE_WIDTH,
                ICON_TEXTURE_HEIGHT,
                ICON_TEXTURE_WIDTH,
                ICON_TEXTURE_HEIGHT,
                ARGB.white(this.getAlpha())
        );
    }
}
