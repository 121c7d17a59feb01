// Stand-in for Minecraft's ServerAdvancementManager (the game can't be had here): loads what apply is handed.
package net.minecraft.server;

import com.google.gson.JsonElement;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;

public class ServerAdvancementManager {
    public Map<ResourceLocation, JsonElement> advancements = Map.of();

    public void apply(Map<ResourceLocation, JsonElement> definitions, ResourceManager resourceManager,
                      ProfilerFiller profiler) {
        // Unlike Minecraft, definitions are kept unparsed and unchecked.
        advancements = Map.copyOf(definitions);
    }
}
