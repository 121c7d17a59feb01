/*
 * Hooks the start of the server advancement manager's apply, which receives the loaded advancement
 * JSON keyed by id, and edits that map in place before the original method body reads it. It
 * either empties the map, or optionally turns off toasts in every display block and then gathers
 * ids to remove from disabled namespaces, listed ids and tab roots. That set is widened to all
 * descendants through each definition's parent field before the ids are removed. Config values are
 * read on each call.
 */
package com.renrezo.advancementsmanager.mixin;

import com.google.gson.JsonElement;
import com.renrezo.advancementsmanager.AdvancementsManagerConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerAdvancementManager.class)
abstract class ServerAdvancementManagerMixin {
    /**
     * Injecting at HEAD means every change to the map is visible to the original method; the
     * descriptor selects the apply overload taking the map, resource manager and profiler.
     */
    @Inject(
            method = "apply(Ljava/util/Map;Lnet/minecraft/server/packs/resources/ResourceManager;Lnet/minecraft/util/profiling/ProfilerFiller;)V",
            at = @At("HEAD")
    )
    private void advancementsManager$filterAdvancements(Map<ResourceLocation, JsonElement> advancements,
                                                        ResourceManager resourceManager,
                                                        ProfilerFiller profiler,
                                                        CallbackInfo callbackInfo) {
        // Disabling everything returns early, so toast edits and per-id filtering are skipped as
        // there is nothing left to edit.
        if (AdvancementsManagerConfig.DISABLE_ALL_ADVANCEMENTS.get()) {
            advancements.clear();
            return;
        }

        if (AdvancementsManagerConfig.DISABLE_ADVANCEMENT_TOASTS.get()) {
            advancements.values().forEach(ServerAdvancementManagerMixin::disableToast);
        }

        // The set may hold ids absent from the map, such as a bare tab id like
        // minecraft:adventure, and removeAll simply ignores those.
        Set<ResourceLocation> toRemove = new HashSet<>();
        Set<String> disabledNamespaces = AdvancementsManagerConfig.disabledNamespaces();
        for (ResourceLocation id : advancements.keySet()) {
            if (disabledNamespaces.contains(id.getNamespace())) {
                toRemove.add(id);
            }
        }

        toRemove.addAll(AdvancementsManagerConfig.disabledAdvancementIds());
        toRemove.addAll(AdvancementsManagerConfig.disabledTabRoots());

        // Propagate removal to all descendants until nothing changes
        Map<ResourceLocation, ResourceLocation> parents = readParents(advancements);
        boolean changed;
        // Each pass marks children of already marked ids; passes repeat because the map's
        // iteration order may reach a grandchild before its parent is marked. With a removed, b
        // child of a and c child of b, if c is visited first, b is marked in pass one and c in
        // pass two. The loop ends since the set only grows and is bounded by the parents keys.
        do {
            changed = false;
            for (Map.Entry<ResourceLocation, ResourceLocation> entry : parents.entrySet()) {
                if (!toRemove.contains(entry.getKey()) && toRemove.contains(entry.getValue())) {
                    toRemove.add(entry.getKey());
                    changed = true;
                }
            }
        } while (changed);

        advancements.keySet().removeAll(toRemove);
    }

    /**
     * Builds a child-to-parent map; definitions that are not objects, lack a primitive "parent",
     * or name an unparsable parent get no entry, so they are never removed through ancestry.
     */
    private static Map<ResourceLocation, ResourceLocation> readParents(Map<ResourceLocation, JsonElement> advancements) {
        Map<ResourceLocation, ResourceLocation> parents = new HashMap<>();
        for (Map.Entry<ResourceLocation, JsonElement> entry : advancements.entrySet()) {
            JsonElement definition = entry.getValue();
            if (!definition.isJsonObject()) {
                continue;
            }

            JsonElement parent = definition.getAsJsonObject().get("parent");
            if (parent != null && parent.isJsonPrimitive()) {
                ResourceLocation parentId = ResourceLocation.tryParse(parent.getAsString());
                if (parentId != null) {
                    parents.put(entry.getKey(), parentId);
                }
            }
        }
        return parents;
    }

    /**
     * Only definitions with an object "display" are changed; addProperty overwrites any existing
     * show_toast value with false.
     */
    private static void disableToast(JsonElement definition) {
        if (!definition.isJsonObject()) {
            return;
        }

        JsonElement display = definition.getAsJsonObject().get("display");
        if (display != null && display.isJsonObject()) {
            display.getAsJsonObject().addProperty("show_toast", false);
        }
    }
}
