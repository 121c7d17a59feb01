// Stand-in for Minecraft's ProfilerFiller (the game can't be had here).
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}
