/*
 * Mod entry point, built by the loader with its container, which registers the common config spec
 * that the advancement filter reads its settings from.
 */
package com.renrezo.advancementsmanager;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

@Mod(AdvancementsManager.MOD_ID)
public final class AdvancementsManager {
    public static final String MOD_ID = "advancementsmanager";

    public AdvancementsManager(ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, AdvancementsManagerConfig.SPEC);
    }
}
