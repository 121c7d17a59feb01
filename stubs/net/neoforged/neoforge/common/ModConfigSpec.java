// Stand-in for NeoForge's ModConfigSpec (the loader can't be had here): corrects and writes the file as NeoForge does.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

public final class ModConfigSpec {
    private final List<ConfigValue<?>> values = new ArrayList<>();

    public void load(Path file) {
        try (CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance())
                .preserveInsertionOrder().sync().build()) {
            config.load();
            for (ConfigValue<?> value : values) {
                value.value = value.correct.apply(config.get(value.path));
                config.set(value.path, value.value);
                config.setComment(value.path, value.comment);
            }
            config.save();
        }
    }

    public static final class Builder {
        private final ModConfigSpec spec = new ModConfigSpec();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(), path, raw -> raw instanceof Boolean ? raw : defaultValue);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                                                                        Supplier<T> newElementSupplier,
                                                                        Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(), path,
                    raw -> raw instanceof List<?> list ? list.stream().filter(elementValidator).toList() : defaultValue);
        }

        private <V extends ConfigValue<?>> V add(V value, String path, UnaryOperator<Object> correct) {
            value.path = path;
            // The comment is never cleared, so a later define without its own comment reuses it,
            // whereas NeoForge resets it after each define.
            value.comment = comment;
            value.correct = correct;
            spec.values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return spec;
        }
    }

    public static class ConfigValue<T> {
        String path;
        String comment;
        UnaryOperator<Object> correct;
        Object value;

        @SuppressWarnings("unchecked")
        public T get() {
            // Before load this returns null, where NeoForge throws because the config is not
            // loaded yet.
            return (T) value;
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
    }
}
