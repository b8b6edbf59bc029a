// Stand-in for the Minecraft client's com.mojang.blaze3d.pipeline.RenderPipeline: only a name, nothing is drawn on a GPU.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
