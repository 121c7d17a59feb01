// Stand-in for NeoForge's @Mod (the loader can't be had here).
package net.neoforged.fml.common;

public @interface Mod {
    String value();
}
