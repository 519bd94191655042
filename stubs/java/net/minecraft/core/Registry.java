// Stand-in for Minecraft's Registry (host stub for the GTOEX build): entries by id in registration order, with holders
// and tags. A registry with a default id answers that entry for unknown ids and values, as vanilla's item and fluid
// registries do.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import org.jetbrains.annotations.Nullable;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    @Nullable
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> holders = new IdentityHashMap<>();
    private final Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key, @Nullable ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    // Host/stub hook: adds an entry; an id can be registered once.
    public synchronized T register(ResourceLocation id, T value) {
        if (byId.containsKey(id) || holders.containsKey(value)) {
            throw new IllegalStateException("Duplicate registration of " + id + " in " + key.m_135782_());
        }
        byId.put(id, value);
        holders.put(value, new Holder.Reference<>(value, ResourceKey.m_135785_(key, id)));
        return value;
    }

    // Host/stub hook: puts a registered value into a tag.
    public synchronized void addTag(TagKey<T> tag, T value) {
        Holder.Reference<T> holder = holders.get(value);
        if (holder == null) {
            throw new IllegalArgumentException("Not registered in " + key.m_135782_() + ": " + value);
        }
        if (holder.tags.add(tag)) {
            tags.computeIfAbsent(tag, t -> new ArrayList<>()).add(holder);
        }
    }

    // Host/stub hook: the holder of a value (an unbound one, without id or tags, if it is not registered).
    public synchronized Holder.Reference<T> holder(T value) {
        Holder.Reference<T> holder = holders.get(value);
        return holder != null ? holder : new Holder.Reference<>(value, null);
    }

    @Nullable
    public synchronized ResourceLocation m_7981_(T value) {
        Holder.Reference<T> holder = holders.get(value);
        return holder != null ? holder.key.m_135782_() : defaultId;
    }

    @Nullable
    public synchronized T m_7745_(@Nullable ResourceLocation id) {
        T value = id == null ? null : byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    public synchronized Optional<T> m_6612_(@Nullable ResourceLocation id) {
        return Optional.ofNullable(id == null ? null : byId.get(id));
    }

    public synchronized boolean m_7804_(ResourceLocation id) {
        return byId.containsKey(id);
    }

    public synchronized Optional<HolderSet.Named<T>> m_203431_(TagKey<T> tag) {
        List<Holder<T>> members = tags.get(tag);
        return members == null ? Optional.empty() : Optional.of(new HolderSet.Named<>(tag, List.copyOf(members)));
    }

    @Override
    public synchronized Iterator<T> iterator() {
        return Collections.unmodifiableList(new ArrayList<>(byId.values())).iterator();
    }
}
