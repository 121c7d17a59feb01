// Stand-in for NeoForge's ModConfig (the loader can't be had here).
package net.neoforged.fml.config;

public final class ModConfig {
    /**
     * Only COMMON here, unlike NeoForge, which also has CLIENT and SERVER.
     */
    public enum Type {
        COMMON
    }
}
