/*
 * Declares five settings in a static block and builds them into one spec, then offers accessors
 * that turn the raw string lists into sets of ids or namespaces for the advancement filter. The
 * list validators reuse the same normalizing helpers the accessors parse with, so an entry
 * accepted in the config file is read the same way later. Every accessor reads the current config
 * value on each call and returns a fresh unmodifiable set.
 */
package com.renrezo.advancementsmanager;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class AdvancementsManagerConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue DISABLE_ALL_ADVANCEMENTS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> DISABLED_ADVANCEMENTS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> DISABLED_TABS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> DISABLED_MOD_NAMESPACES;
    public static final ModConfigSpec.BooleanValue DISABLE_ADVANCEMENT_TOASTS;

    static {
        // Each define call adds an entry to this builder, so build must run only after all five
        // are defined or the later ones would be missing from SPEC.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        DISABLE_ALL_ADVANCEMENTS = builder
                .comment("Полностью отключает систему достижений.",
                        "Когда включено, ни одно достижение не загружается и вкладки не отображаются.")
                .define("disableAllAdvancements", false);

        // Defaults to an empty list; the supplier gives the sample value for a new element, and
        // every element must pass isResourceLocation.
        DISABLED_ADVANCEMENTS = builder
                .comment("Список отдельных достижений, которые нужно удалить.",
                        "Формат: modid:path, например minecraft:story/mine_stone.",
                        "Зависимые дочерние достижения также будут удалены.")
                .defineListAllowEmpty(
                        "disabledAdvancements",
                        List.of(),
                        () -> "minecraft:story/mine_stone",
                        AdvancementsManagerConfig::isResourceLocation
                );

        DISABLED_TABS = builder
                .comment("Список вкладок достижений, которые нужно удалить целиком.",
                        "Можно указать полный ID корневого достижения: minecraft:adventure/root.",
                        "Для стандартной структуры также поддерживается сокращение minecraft:adventure.")
                .defineListAllowEmpty(
                        "disabledTabs",
                        List.of(),
                        () -> "minecraft:adventure",
                        AdvancementsManagerConfig::isResourceLocation
                );

        // The validator accepts "overgeared:*" and "overgeared:" because normalizeNamespace strips
        // those suffixes before the pattern check.
        DISABLED_MOD_NAMESPACES = builder
                .comment("Список ID модов (namespace), все достижения которых нужно удалить.",
                        "Например: overgeared. Допустимы также записи overgeared:* и overgeared:.")
                .defineListAllowEmpty(
                        "disabledModNamespaces",
                        List.of(),
                        () -> "overgeared",
                        AdvancementsManagerConfig::isNamespace
                );

        DISABLE_ADVANCEMENT_TOASTS = builder
                .comment("Полностью отключает всплывающие уведомления о выполнении достижений.",
                        "Сами достижения при этом продолжают работать, если они не отключены другими параметрами.")
                .define("disableAdvancementToasts", false);

        SPEC = builder.build();
    }

    private AdvancementsManagerConfig() {
    }

    /**
     * Each entry is trimmed and lowercased before parsing, so " Minecraft:Story/Mine_Stone "
     * becomes minecraft:story/mine_stone; unparsable entries are dropped rather than failing the
     * whole set.
     */
    public static Set<ResourceLocation> disabledAdvancementIds() {
        return DISABLED_ADVANCEMENTS.get().stream()
                .map(AdvancementsManagerConfig::parseResourceLocation)
                .filter(id -> id != null)
                .collect(Collectors.toUnmodifiableSet());
    }

    /**
     * Only ids whose path already ends in "/root" are kept alone; "minecraft:adventure" yields
     * both minecraft:adventure and minecraft:adventure/root. These are seeds only, since the
     * filter later removes every advancement whose parent chain leads to one of them.
     */
    public static Set<ResourceLocation> disabledTabRoots() {
        return DISABLED_TABS.get().stream()
                .map(AdvancementsManagerConfig::parseResourceLocation)
                .filter(id -> id != null)
                .flatMap(id -> {
                    if (id.getPath().endsWith("/root")) {
                        return Stream.of(id);
                    }
                    // A bare tab id also matches its conventional "<path>/root" advancement
                    return Stream.of(
                            id,
                            ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath() + "/root")
                    );
                })
                .collect(Collectors.toUnmodifiableSet());
    }

    /**
     * Normalized values that come out empty are dropped, so a bare ":" cannot match the empty
     * namespace.
     */
    public static Set<String> disabledNamespaces() {
        return DISABLED_MOD_NAMESPACES.get().stream()
                .map(AdvancementsManagerConfig::normalizeNamespace)
                .filter(namespace -> !namespace.isEmpty())
                .collect(Collectors.toUnmodifiableSet());
    }

    private static boolean isResourceLocation(Object value) {
        // Non-String elements fail through the pattern match, and strings fail when tryParse
        // rejects them.
        return value instanceof String string && parseResourceLocation(string) != null;
    }

    private static boolean isNamespace(Object value) {
        // The pattern runs on the normalized value, so "OverGeared:*" passes as "overgeared",
        // while an empty result fails because the pattern needs at least one character.
        return value instanceof String string && normalizeNamespace(string).matches("[a-z0-9_.-]+");
    }

    private static ResourceLocation parseResourceLocation(String value) {
        // Locale.ROOT keeps lowercasing independent of the system locale, and tryParse returns
        // null instead of throwing on characters that ids do not allow.
        return ResourceLocation.tryParse(value.trim().toLowerCase(Locale.ROOT));
    }

    private static String normalizeNamespace(String value) {
        String result = value.trim().toLowerCase(Locale.ROOT);
        // Only one suffix is stripped: "mod:*" and "mod:" both give "mod", while "mod::" gives
        // "mod:" and then fails the namespace pattern.
        if (result.endsWith(":*")) {
            result = result.substring(0, result.length() - 2);
        } else if (result.endsWith(":")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }
}
