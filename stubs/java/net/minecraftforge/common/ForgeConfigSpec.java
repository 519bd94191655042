// Stand-in for Forge's ForgeConfigSpec (host stub for the GTOEX build): typed values backed by a night-config file.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Links the values defined through Builder to a spec. setConfig swaps in the loaded file, correct
 * rewrites bad entries, and get reads through the current file. get falls back to the default when
 * the stored entry is of another kind. Both get and set throw until setConfig has run.
 */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private volatile CommentedFileConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        values.forEach(v -> v.spec = this);
    }

    // Called by ModConfig when its file is (re)loaded: the values read from here on come from it.
    public void setConfig(CommentedFileConfig config) {
        this.config = config;
    }

    // Writes missing, mistyped or out-of-range entries back to their defaults, sets the comments;
    // returns true if any value was changed.
    public boolean correct(CommentedConfig cfg) {
        // Forge's own correct returns the number of corrections as an int and also removes entries
        // the spec does not define, while this stub returns a flag and leaves unknown keys in
        // place.
        boolean changed = false;
        for (ConfigValue<?> v : values) {
            if (!v.isValid(cfg.get(v.path))) {
                cfg.set(v.path, v.def);
                changed = true;
            }
            if (v.comment != null) cfg.setComment(v.path, v.comment);
        }
        return changed;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }

        private String rangeComment(Object min, Object max) {
            return (comment == null ? "" : comment + "\n") + "Range: " + min + " ~ " + max;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue, comment));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(path, defaultValue, comment));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue, rangeComment(min, max), min, max));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return add(new LongValue(path, defaultValue, rangeComment(min, max), min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path, defaultValue, rangeComment(min, max), min, max));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(new ArrayList<>(values));
        }
    }

    public static class ConfigValue<T> {
        final List<String> path;
        final T def;
        final String comment;
        ForgeConfigSpec spec;

        ConfigValue(String path, T def, String comment) {
            this.path = Arrays.asList(path.split("\\."));
            this.def = def;
            this.comment = comment;
        }

        boolean isValid(Object raw) {
            return def.getClass().isInstance(raw);
        }

        // The raw value as T, or null when it is not of T's kind (range is not checked, as in Forge).
        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return def.getClass().isInstance(raw) ? (T) raw : null;
        }

        public T getDefault() {
            return def;
        }

        public T get() {
            CommentedFileConfig cfg = spec == null ? null : spec.config;
            if (cfg == null) throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            T value = convert(cfg.get(path));
            return value == null ? def : value;
        }

        // Stores the value and saves the file (the real config file autosaves).
        public void set(T value) {
            if (spec == null || spec.config == null) throw new IllegalStateException("Cannot set config value before config is loaded: " + String.join(".", path));
            synchronized (spec) {
                spec.config.set(path, value);
                spec.config.save();
            }
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean def, String comment) {
            super(path, def, comment);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(String path, int def, String comment, int min, int max) {
            super(path, def, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean isValid(Object raw) {
            return (raw instanceof Integer || raw instanceof Long) && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max;
        }

        @Override
        Integer convert(Object raw) {
            return raw instanceof Number n ? n.intValue() : null;
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        private final long min, max;

        LongValue(String path, long def, String comment, long min, long max) {
            super(path, def, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean isValid(Object raw) {
            return (raw instanceof Integer || raw instanceof Long) && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max;
        }

        @Override
        Long convert(Object raw) {
            return raw instanceof Number n ? n.longValue() : null;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;

        DoubleValue(String path, double def, String comment, double min, double max) {
            super(path, def, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean isValid(Object raw) {
            return raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max;
        }

        @Override
        Double convert(Object raw) {
            return raw instanceof Number n ? n.doubleValue() : null;
        }
    }
}
