package com.renrezo.advancementsmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Each test starts the stand-in server on the README's example world. */
class AdvancementsManagerTest {
    /**
     * Path under the server folder where the config is read and, when absent, written with
     * defaults.
     */
    private static final String CONFIG = "config/advancementsmanager-common.toml";
    private static final Set<String> STORY = Set.of(
            "minecraft:story/root", "minecraft:story/mine_stone", "minecraft:story/upgrade_tools");
    private static final Set<String> MINE_STONE_TREE = Set.of(
            "minecraft:story/mine_stone", "minecraft:story/upgrade_tools");
    /**
     * Includes othermod:uses_forge, whose namespace differs, because the namespace tests expect it
     * removed along with the overgeared ids.
     */
    private static final Set<String> OVERGEARED_TREE = Set.of(
            "overgeared:root", "overgeared:forge", "othermod:uses_forge");

    @TempDir
    Path server;

    @BeforeEach
    void linkExampleWorld() throws IOException {
        // Links instead of copying, resolved against the working directory, so the tests must run
        // from the folder that holds example/world.
        Files.createSymbolicLink(server.resolve("world"), Path.of("example/world").toAbsolutePath());
    }

    /** Each loaded advancement's JSON, by id. */
    private Map<String, String> start(String config) throws IOException {
        // With null no file is written, so the server starts as on a first run.
        if (config != null) {
            Files.createDirectories(server.resolve("config"));
            Files.writeString(server.resolve(CONFIG), config);
        }
        Map<String, String> loaded = new HashMap<>();
        StandInServer.start(server).forEach((id, definition) -> loaded.put(id.toString(), definition.toString()));
        return loaded;
    }

    private Set<String> removedBy(String config) throws IOException {
        // Known ids minus loaded ones, so a loaded id outside STORY and OVERGEARED_TREE never
        // appears in the result.
        Set<String> removed = new HashSet<>(STORY);
        removed.addAll(OVERGEARED_TREE);
        removed.removeAll(start(config).keySet());
        return removed;
    }

    @Test
    void firstStartWritesConfigWithDefaultsAndLoadsEverything() throws IOException {
        Map<String, String> loaded = start(null);

        String config = Files.readString(server.resolve(CONFIG));
        for (String entry : List.of("#Полностью отключает систему достижений.", "disableAllAdvancements = false",
                "disabledAdvancements = []", "disabledTabs = []", "disabledModNamespaces = []",
                "disableAdvancementToasts = false")) {
            assertTrue(config.contains(entry), entry);
        }
        // Six is the count of STORY and OVERGEARED_TREE together.
        assertEquals(6, loaded.size());
        assertTrue(loaded.values().stream().noneMatch(advancement -> advancement.contains("show_toast")));
    }

    @Test
    void disableAllAdvancementsLoadsNone() throws IOException {
        assertEquals(Map.of(), start("disableAllAdvancements = true"));
    }

    @Test
    void disabledAdvancementGoesWithItsDescendants() throws IOException {
        assertEquals(MINE_STONE_TREE, removedBy("disabledAdvancements = [\"minecraft:story/mine_stone\"]"));
    }

    @Test
    void disabledTabGoesWholeByRootOrShortForm() throws IOException {
        for (String tab : List.of("minecraft:story/root", "minecraft:story")) {
            assertEquals(STORY, removedBy("disabledTabs = [\"" + tab + "\"]"), tab);
        }
    }

    @Test
    void disabledNamespaceGoesInEveryFormWithDescendantsElsewhere() throws IOException {
        // Bare, with :*, with a trailing colon and in mixed case, every form must remove the same
        // three ids.
        for (String namespace : List.of("overgeared", "overgeared:*", "overgeared:", "OverGeared")) {
            assertEquals(OVERGEARED_TREE, removedBy("disabledModNamespaces = [\"" + namespace + "\"]"), namespace);
        }
    }

    @Test
    void disabledToastsKeepAdvancementsWithoutToasts() throws IOException {
        Map<String, String> loaded = start("disableAdvancementToasts = true");

        assertEquals(6, loaded.size());
        // Gson's toString writes JSON without spaces, so the key must appear exactly as
        // "show_toast":false in every definition.
        assertTrue(loaded.values().stream().allMatch(advancement -> advancement.contains("\"show_toast\":false")));
    }

    @Test
    void refusedEntriesAreLeftOutAndTheRestStillWork() throws IOException {
        // The invalid id is skipped without blocking the valid one after it in the same list.
        assertEquals(MINE_STONE_TREE,
                removedBy("disabledAdvancements = [\"Not An Id!\", \"minecraft:story/mine_stone\"]\n"
                        + "disabledModNamespaces = [\"a b\"]"));
        // Refused entries are dropped from the saved file too: only the valid id stays, and the
        // namespace list is rewritten empty.
        String config = Files.readString(server.resolve(CONFIG));
        assertTrue(config.contains("disabledAdvancements = [\"minecraft:story/mine_stone\"]"), config);
        assertTrue(config.contains("disabledModNamespaces = []"), config);
    }
}
