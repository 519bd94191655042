/*
 * Decides which AE2 item and fluid keys count as good stuff, from configurable lists of resource
 * ids plus, when the fixed switches allow, tags and whole namespaces. Writers (updateFromConfig
 * and the add and remove methods) replace the id lists under the class lock and then call
 * invalidateCaches, while readers use the volatile fields without locking. getAllGoodStuffKeys
 * lazily resolves the lists into a key set. isGoodStuff memoises per-key answers in a bounded map.
 * The label methods read the same lists for tooltips, and GtoexTagEvents clears both caches when
 * tags reload.
 */
package com.galberen.gtoex.ae2;

import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class GtoexGoodStuffTags {
    /**
     * When true, getAllGoodStuffKeys resolves every registered item and fluid instead of the
     * configured lists; isAllEnabled exposes this value.
     */
    private static final boolean ALL_ENABLED = false;
    /**
     * Tag keys are built from the id lists only when this is true. While it is false, itemTagKeys
     * and fluidTagKeys stay empty, so tag matching and tag labels add nothing and each id is
     * matched only as a direct item or fluid id.
     */
    private static final boolean TAGS_ENABLED = false;
    /**
     * Namespaces whose every item and fluid counts as good stuff; the set is empty here, so
     * buildGoodStuffKeys adds nothing from it.
     */
    private static final Set<String> ALWAYS_NAMESPACES = Set.of();

    /**
     * Fallback item ids, used at startup and whenever updateFromConfig gets an empty item list.
     * Each entry is checked as an item id and, with tags enabled, also as an item tag id.
     */
    private static final List<ResourceLocation> DEFAULT_ITEM_TAG_IDS = List.of(
        new ResourceLocation("gtceu", "platinum_dust"),
        new ResourceLocation("gtceu", "palladium_dust"),
        new ResourceLocation("gtceu", "ruthenium_dust"),
        new ResourceLocation("gtceu", "iridium_dust"),
        new ResourceLocation("gtceu", "rhodium_dust"),
        new ResourceLocation("gtceu", "osmium_dust"),
        new ResourceLocation("gtceu", "lanthanum_dust"),
        new ResourceLocation("gtceu", "cerium_dust"),
        new ResourceLocation("gtceu", "praseodymium_dust"),
        new ResourceLocation("gtceu", "neodymium_dust"),
        new ResourceLocation("gtceu", "scandium_dust"),
        new ResourceLocation("gtceu", "samarium_dust"),
        new ResourceLocation("gtceu", "europium_dust"),
        new ResourceLocation("gtceu", "gadolinium_dust"),
        new ResourceLocation("gtceu", "yttrium_dust"),
        new ResourceLocation("gtceu", "terbium_dust"),
        new ResourceLocation("gtceu", "dysprosium_dust"),
        new ResourceLocation("gtceu", "holmium_dust"),
        new ResourceLocation("gtceu", "erbium_dust"),
        new ResourceLocation("gtceu", "thulium_dust"),
        new ResourceLocation("gtceu", "ytterbium_dust"),
        new ResourceLocation("gtceu", "lutetium_dust"),
        new ResourceLocation("gtceu", "selenium_dust"),
        new ResourceLocation("gtceu", "iodine_dust"),
        new ResourceLocation("gtceu", "titanium_50_dust"),
        new ResourceLocation("gtceu", "germanium_dust"),
        new ResourceLocation("gtceu", "thallium_dust"),
        new ResourceLocation("gtceu", "strontium_dust"),
        new ResourceLocation("gtceu", "rhenium_dust"),
        new ResourceLocation("gtceu", "francium_dust"),
        new ResourceLocation("gtceu", "neptunium_dust"),
        new ResourceLocation("gtceu", "radium_dust"),
        new ResourceLocation("gtceu", "protactinium_dust"),
        new ResourceLocation("gtceu", "actinium_dust"),
        new ResourceLocation("gtceu", "thorium_dust"),
        new ResourceLocation("gtceu", "plutonium_241_dust"),
        new ResourceLocation("gtceu", "silicon_dust"),
        new ResourceLocation("gtceu", "electronic_grade_silicon_dust"),
        new ResourceLocation("expatternprovider", "assembler_matrix_frame"),
        new ResourceLocation("expatternprovider", "assembler_matrix_wall"),
        new ResourceLocation("expatternprovider", "assembler_matrix_pattern"),
        new ResourceLocation("expatternprovider", "assembler_matrix_crafter"),
        new ResourceLocation("expatternprovider", "assembler_matrix_speed"),
        new ResourceLocation("expatternprovider", "assembler_matrix_glass"),
        new ResourceLocation("gtmthings", "advanced_wireless_item_transfer_cover"),
        new ResourceLocation("gtmthings", "advanced_wireless_fluid_transfer_cover")
    );

    /**
     * Fallback fluid ids, used the same way as the item defaults.
     */
    private static final List<ResourceLocation> DEFAULT_FLUID_TAG_IDS = List.of(
        new ResourceLocation("gtceu", "fluorine"),
        new ResourceLocation("gtceu", "hydrofluoric_acid"),
        new ResourceLocation("gtceu", "phosphoric_acid"),
        new ResourceLocation("gtceu", "creosote"),
        new ResourceLocation("gtceu", "distilled_water"),
        new ResourceLocation("gtceu", "argon"),
        new ResourceLocation("gtceu", "helium_3"),
        new ResourceLocation("gtceu", "xenon"),
        new ResourceLocation("gtceu", "tritium"),
        new ResourceLocation("gtceu", "deuterium")
    );

    /**
     * The current id lists are always immutable and are replaced whole under the class lock. A
     * volatile reader therefore sees either the old list or the new one, never a half-edited list.
     */
    private static volatile List<ResourceLocation> itemTagIds = DEFAULT_ITEM_TAG_IDS;
    private static volatile List<ResourceLocation> fluidTagIds = DEFAULT_FLUID_TAG_IDS;
    /**
     * Tag keys derived from the id lists. They are emptied on every list change and refilled only
     * inside getAllGoodStuffKeys.
     */
    private static volatile List<TagKey<Item>> itemTagKeys = List.of();
    private static volatile List<TagKey<Fluid>> fluidTagKeys = List.of();
    /**
     * Resolved key set; null until first built and again after invalidateCaches.
     */
    private static volatile Set<AEKey> cachedKeys;
    /**
     * Per-key answers from isGoodStuff; null until the first answer is stored and again after
     * invalidateCaches.
     */
    private static volatile Map<AEKey, Boolean> isGoodStuffCache;

    private GtoexGoodStuffTags() {
    }

    public static boolean isAlwaysGoodStuffNamespace(String namespace) {
        return ALWAYS_NAMESPACES.contains(namespace);
    }

    public static boolean isAllEnabled() {
        return ALL_ENABLED;
    }

    public static List<ResourceLocation> getDefaultItemTagIds() {
        return DEFAULT_ITEM_TAG_IDS;
    }

    public static List<ResourceLocation> getDefaultFluidTagIds() {
        return DEFAULT_FLUID_TAG_IDS;
    }

    /**
     * Update configuration from config files (thread-safe)
     */
    public static void updateFromConfig(List<ResourceLocation> itemTags, List<ResourceLocation> fluidTags) {
        // Build new lists before synchronizing
        List<ResourceLocation> nextItemTags = itemTags.isEmpty() ? DEFAULT_ITEM_TAG_IDS : List.copyOf(itemTags);
        // An empty list restores the defaults rather than clearing the list. A non-empty list is
        // copied into an immutable list, so later changes to the caller's list have no effect, and
        // a null element throws here before any state changes.
        List<ResourceLocation> nextFluidTags = fluidTags.isEmpty() ? DEFAULT_FLUID_TAG_IDS : List.copyOf(fluidTags);
        List<TagKey<Item>> nextItemKeys = List.of();
        // Tag keys start empty and are rebuilt from the new ids only on the next
        // getAllGoodStuffKeys call, and only with tags enabled.
        List<TagKey<Fluid>> nextFluidKeys = List.of();
        // All four fields and the cache reset change together under the same lock that
        // getAllGoodStuffKeys holds while building. A key set is therefore never built from a mix
        // of old and new lists.
        synchronized (GtoexGoodStuffTags.class) {
            itemTagIds = nextItemTags;
            fluidTagIds = nextFluidTags;
            itemTagKeys = nextItemKeys;
            fluidTagKeys = nextFluidKeys;
            invalidateCaches();
        }
    }

    /**
     * Add good-stuff item by resource location ID (thread-safe, incremental update)
     */
    public static void addGoodStuffItem(ResourceLocation id) {
        synchronized (GtoexGoodStuffTags.class) {
            // Copy-on-write: the method edits a private copy and then publishes an immutable one.
            // An id that is already listed leaves every field and both caches untouched.
            List<ResourceLocation> newItemTagIds = new ArrayList<>(itemTagIds);
            if (!newItemTagIds.contains(id)) {
                newItemTagIds.add(id);
                itemTagIds = List.copyOf(newItemTagIds);
                itemTagKeys = List.of(); // Invalidate keys cache
                invalidateCaches();
            }
        }
    }

    /**
     * Add good-stuff fluid by resource location ID (thread-safe, incremental update)
     */
    public static void addGoodStuffFluid(ResourceLocation id) {
        synchronized (GtoexGoodStuffTags.class) {
            // Same copy-on-write update as addGoodStuffItem, applied to the fluid list.
            List<ResourceLocation> newFluidTagIds = new ArrayList<>(fluidTagIds);
            if (!newFluidTagIds.contains(id)) {
                newFluidTagIds.add(id);
                fluidTagIds = List.copyOf(newFluidTagIds);
                fluidTagKeys = List.of(); // Invalidate keys cache
                invalidateCaches();
            }
        }
    }

    /**
     * Remove good-stuff item by resource location ID (thread-safe, incremental update)
     */
    public static void removeGoodStuffItem(ResourceLocation id) {
        synchronized (GtoexGoodStuffTags.class) {
            List<ResourceLocation> newItemTagIds = new ArrayList<>(itemTagIds);
            // ArrayList.remove drops only the first occurrence, so an id listed twice through
            // updateFromConfig is still listed once afterwards. An absent id changes nothing.
            if (newItemTagIds.remove(id)) {
                itemTagIds = List.copyOf(newItemTagIds);
                itemTagKeys = List.of(); // Invalidate keys cache
                invalidateCaches();
            }
        }
    }

    /**
     * Remove good-stuff fluid by resource location ID (thread-safe, incremental update)
     */
    public static void removeGoodStuffFluid(ResourceLocation id) {
        synchronized (GtoexGoodStuffTags.class) {
            List<ResourceLocation> newFluidTagIds = new ArrayList<>(fluidTagIds);
            // Same as removeGoodStuffItem, applied to the fluid list.
            if (newFluidTagIds.remove(id)) {
                fluidTagIds = List.copyOf(newFluidTagIds);
                fluidTagKeys = List.of(); // Invalidate keys cache
                invalidateCaches();
            }
        }
    }

    /**
     * A cached entry is returned as stored. Otherwise the key counts when it is in the good-stuff
     * key set, or its id or one of its tags is listed, and the answer is cached.
     */
    public static boolean isGoodStuff(AEKey key) {
        // The volatile field is read once into a local. invalidateCaches may null it at any time,
        // and a null map simply means the answer is computed afresh.
        Map<AEKey, Boolean> cache = isGoodStuffCache;
        if (cache != null) {
            Boolean cachedResult = cache.get(key);
            if (cachedResult != null) {
                return cachedResult;
            }
        }
        boolean isFluid = key instanceof AEFluidKey;
        // getAllGoodStuffKeys runs first, which fills the tag keys when tags are enabled, before
        // the tag lists are read later in this expression. The three checks stop at the first
        // match. Fluid keys use the fluid lists, and every other key uses the item lists.
        boolean result = getAllGoodStuffKeys().contains(key)
                || matchesDirectId(key, isFluid ? fluidTagIds : itemTagIds)
                || matchesAnyTag(key, isFluid ? fluidTagKeys : itemTagKeys);
        // Cache the result
        cacheIsGoodStuffResult(key, result);
        return result;
    }

    private static void cacheIsGoodStuffResult(AEKey key, boolean result) {
        Map<AEKey, Boolean> cache = isGoodStuffCache;
        // The map is created lazily with double-checked locking. The second read under the lock
        // stops two threads from each installing a map and losing each other's entries.
        if (cache == null) {
            synchronized (GtoexGoodStuffTags.class) {
                cache = isGoodStuffCache;
                if (cache == null) {
                    cache = new ConcurrentHashMap<>();
                    isGoodStuffCache = cache;
                }
            }
        }
        // The write goes to whatever map is current, which may be newer than the map isGoodStuff
        // read from.
        cache.put(key, result);
        // Limit cache size to prevent memory issues
        ensureCacheSize();
    }

    /**
     * Trims once the map holds more than 10000 entries. Entries after the first 5000 in the map's
     * iteration order are kept, so at 10001 entries 5001 survive. Iteration order is not insertion
     * order, so which keys survive is arbitrary.
     */
    private static void ensureCacheSize() {
        final int MAX_CACHE_SIZE = 10000;
        Map<AEKey, Boolean> cache = isGoodStuffCache;
        if (cache != null && cache.size() > MAX_CACHE_SIZE) {
            synchronized (GtoexGoodStuffTags.class) {
                cache = isGoodStuffCache;
                if (cache != null && cache.size() > MAX_CACHE_SIZE) {
                    // Clear half the cache
                    Map<AEKey, Boolean> newCache = new ConcurrentHashMap<>();
                    int count = 0;
                    for (Map.Entry<AEKey, Boolean> entry : cache.entrySet()) {
                        if (count++ >= MAX_CACHE_SIZE / 2) {
                            newCache.put(entry.getKey(), entry.getValue());
                        }
                    }
                    // A fresh map is swapped in rather than entries being removed from the old
                    // one, so threads still holding the old map keep reading it unchanged.
                    isGoodStuffCache = newCache;
                }
            }
        }
    }

    /**
     * Matching tags first, then the listed id of the key itself.
     */
    public static List<String> getMatchingTagLabels(AEKey key) {
        // Building the key set fills the tag keys that the labels are matched against.
        getAllGoodStuffKeys();
        boolean isFluid = key instanceof AEFluidKey;
        List<String> labels = new ArrayList<>();
        addMatchingTags(labels, key, isFluid ? fluidTagKeys : itemTagKeys);
        // Adds at most one label, because the scan stops at the first equal id.
        addDirectLabelIfMatch(labels, key, isFluid ? fluidTagIds : itemTagIds);
        // Returns an immutable copy; an empty list means the key matched no tag and no listed id.
        return List.copyOf(labels);
    }

    /**
     * Every configured item id, then every configured fluid id.
     */
    public static List<String> getAllTagLabels() {
        List<String> labels = new ArrayList<>();
        // Item ids come first, then fluid ids, each in list order; an id present in both lists
        // appears twice.
        for (ResourceLocation id : itemTagIds) {
            labels.add(id.toString());
        }
        for (ResourceLocation id : fluidTagIds) {
            labels.add(id.toString());
        }
        return List.copyOf(labels);
    }

    public static List<ResourceLocation> getItemTagIds() {
        // Returns the immutable list itself. Later updates replace the field, not this list, so a
        // caller keeps a stable snapshot.
        return itemTagIds;
    }

    public static List<ResourceLocation> getFluidTagIds() {
        return fluidTagIds;
    }

    /**
     * Built once under the class lock and kept in cachedKeys until invalidateCaches. With tags
     * enabled, the tag keys are made from the configured ids first.
     */
    public static Set<AEKey> getAllGoodStuffKeys() {
        Set<AEKey> keys = cachedKeys;
        if (keys == null) {
            synchronized (GtoexGoodStuffTags.class) {
                keys = cachedKeys;
                if (keys == null) {
                    // Tag keys are written inside the same lock as the set, so the builders below
                    // read tag keys that match the current ids.
                    if (TAGS_ENABLED) {
                        itemTagKeys = buildItemTagKeys(itemTagIds);
                        fluidTagKeys = buildFluidTagKeys(fluidTagIds);
                    }
                    // The set is wrapped as unmodifiable so callers cannot alter the shared cache.
                    keys = Collections.unmodifiableSet(ALL_ENABLED ? buildAllKeys() : buildGoodStuffKeys());
                    cachedKeys = keys;
                }
            }
        }
        return keys;
    }

    public static void invalidateCaches() {
        // Not synchronized: both writes are volatile, and the next reader rebuilds. Tag keys are
        // left as they are, since they change only with the id lists.
        cachedKeys = null;
        isGoodStuffCache = null;
    }

    private static boolean matchesAnyTag(AEKey key, List<? extends TagKey<?>> tags) {
        for (TagKey<?> tag : tags) {
            // Returns true on the first tag the key carries; with no tag keys built, this is
            // always false.
            if (key.isTagged(tag)) {
                return true;
            }
        }
        return false;
    }

    private static void addMatchingTags(List<String> labels, AEKey key, List<? extends TagKey<?>> tags) {
        for (TagKey<?> tag : tags) {
            if (key.isTagged(tag)) {
                // Each matching tag contributes the string of its f_203868_ value, in list order.
                labels.add(tag.f_203868_().toString());
            }
        }
    }

    private static Set<AEKey> buildGoodStuffKeys() {
        Set<AEKey> keys = new HashSet<>();
        // The HashSet merges keys found through several routes, for example an item that is both
        // in a listed namespace and listed by id.
        for (String namespace : ALWAYS_NAMESPACES) {
            addNamespaceItems(keys, namespace);
            addNamespaceFluids(keys, namespace);
        }
        addTaggedItems(keys);
        addDirectItems(keys);
        addTaggedFluids(keys);
        addDirectFluids(keys);
        return keys;
    }

    private static Set<AEKey> buildAllKeys() {
        Set<AEKey> keys = new HashSet<>();
        // Adds a key for each registered item whose id lookup through m_7981_ is non-null.
        for (Item item : BuiltInRegistries.f_257033_) {
            ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(item);
            if (id != null) {
                keys.add(AEItemKey.of(item));
            }
        }
        for (Fluid fluid : BuiltInRegistries.f_257020_) {
            ResourceLocation id = BuiltInRegistries.f_257020_.m_7981_(fluid);
            // Fluids.f_76191_ is always left out.
            if (id != null && fluid != Fluids.f_76191_) {
                keys.add(AEFluidKey.of(fluid));
            }
        }
        return keys;
    }

    private static void addNamespaceItems(Set<AEKey> keys, String namespace) {
        for (Item item : BuiltInRegistries.f_257033_) {
            ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(item);
            // Keeps only items whose id's m_135827_ value equals the namespace exactly, using
            // case-sensitive String.equals.
            if (id != null && namespace.equals(id.m_135827_())) {
                keys.add(AEItemKey.of(item));
            }
        }
    }

    private static void addNamespaceFluids(Set<AEKey> keys, String namespace) {
        for (Fluid fluid : BuiltInRegistries.f_257020_) {
            ResourceLocation id = BuiltInRegistries.f_257020_.m_7981_(fluid);
            if (id != null && namespace.equals(id.m_135827_())) {
                keys.add(AEFluidKey.of(fluid));
            }
        }
    }

    private static void addTaggedItems(Set<AEKey> keys) {
        for (TagKey<Item> tag : itemTagKeys) {
            // When m_203431_ returns an empty Optional, the tag adds nothing; otherwise the item
            // of every holder in the tag is added.
            BuiltInRegistries.f_257033_
                    .m_203431_(tag)
                    .ifPresent(holders -> holders.forEach(holder -> keys.add(AEItemKey.of(holder.m_203334_()))));
        }
    }

    private static void addDirectItems(Set<AEKey> keys) {
        for (ResourceLocation id : itemTagIds) {
            // Only ids for which m_7804_ is true are fetched with m_7745_; all other listed ids
            // add nothing.
            if (BuiltInRegistries.f_257033_.m_7804_(id)) {
                keys.add(AEItemKey.of(BuiltInRegistries.f_257033_.m_7745_(id)));
            }
        }
    }

    private static void addTaggedFluids(Set<AEKey> keys) {
        for (TagKey<Fluid> tag : fluidTagKeys) {
            BuiltInRegistries.f_257020_
                    .m_203431_(tag)
                    .ifPresent(holders -> holders.forEach(holder -> keys.add(AEFluidKey.of(holder.m_203334_()))));
        }
    }

    private static void addDirectFluids(Set<AEKey> keys) {
        for (ResourceLocation id : fluidTagIds) {
            // Same guard as addDirectItems, applied to fluid ids.
            if (BuiltInRegistries.f_257020_.m_7804_(id)) {
                keys.add(AEFluidKey.of(BuiltInRegistries.f_257020_.m_7745_(id)));
            }
        }
    }

    private static List<TagKey<Item>> buildItemTagKeys(List<ResourceLocation> ids) {
        // Produces one TagKey per id, in list order, with the same id.
        return ids.stream()
                .map(id -> TagKey.m_203882_(Registries.f_256913_, id))
                .toList();
    }

    private static List<TagKey<Fluid>> buildFluidTagKeys(List<ResourceLocation> ids) {
        return ids.stream()
                .map(id -> TagKey.m_203882_(Registries.f_256808_, id))
                .toList();
    }

    private static boolean matchesDirectId(AEKey key, List<ResourceLocation> ids) {
        ResourceLocation id = key.getId();
        // Keys without an id never match.
        if (id == null) {
            return false;
        }
        for (ResourceLocation candidate : ids) {
            if (candidate.equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static void addDirectLabelIfMatch(List<String> labels, AEKey key, List<ResourceLocation> ids) {
        ResourceLocation id = key.getId();
        if (id == null) {
            return;
        }
        for (ResourceLocation candidate : ids) {
            if (candidate.equals(id)) {
                // Stops at the first match, so duplicate ids produce a single label.
                labels.add(candidate.toString());
                return;
            }
        }
    }
}
