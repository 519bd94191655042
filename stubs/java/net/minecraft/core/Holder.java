// Stand-in for Minecraft's Holder (host stub for the GTOEX build): a registry entry with the tags it carries.
package net.minecraft.core;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import org.jetbrains.annotations.Nullable;

public interface Holder<T> {
    T m_203334_();

    class Reference<T> implements Holder<T> {
        private final T value;
        @Nullable
        final ResourceKey<T> key;
        final Set<TagKey<T>> tags = new LinkedHashSet<>();

        Reference(T value, @Nullable ResourceKey<T> key) {
            this.value = value;
            this.key = key;
        }

        @Override
        public T m_203334_() {
            return value;
        }

        public Stream<TagKey<T>> m_203616_() {
            return tags.stream();
        }
    }
}
