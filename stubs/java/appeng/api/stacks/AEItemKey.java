// Stand-in for AE2's AEItemKey (host stub for the GTOEX build): an item plus its NBT.
package appeng.api.stacks;

import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

/**
 * Holds an item with its own copy of the NBT, and an empty tag counts as none. of and fromTag give
 * null for an empty stack or an unknown id. Each toStack call copies the NBT again.
 */
public final class AEItemKey extends AEKey {
    private final Item item;
    @Nullable
    private final CompoundTag tag;

    private AEItemKey(Item item, @Nullable CompoundTag tag) {
        this.item = item;
        this.tag = tag;
    }

    @Nullable
    public static AEItemKey of(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return null;
        }
        return new AEItemKey(stack.m_41720_(), copyNbt(stack.m_41783_()));
    }

    @Nullable
    public static AEItemKey of(ItemLike item) {
        return of(new ItemStack(item));
    }

    @Nullable
    static AEItemKey fromTag(CompoundTag data) {
        ResourceLocation id = readId(data);
        if (id == null || !BuiltInRegistries.f_257033_.m_7804_(id)) {
            return null;
        }
        ItemStack stack = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(id));
        return stack.m_41619_() ? null : new AEItemKey(stack.m_41720_(), readNbt(data));
    }

    public Item getItem() {
        return item;
    }

    public ItemStack toStack() {
        return toStack(1);
    }

    public ItemStack toStack(int count) {
        ItemStack stack = new ItemStack(item, count);
        if (tag != null) {
            stack.m_41751_(tag.m_6426_());
        }
        return stack;
    }

    @Override
    public AEKeyType getType() {
        return AEKeyType.items();
    }

    @Override
    public ResourceLocation getId() {
        return BuiltInRegistries.f_257033_.m_7981_(item);
    }

    @Override
    public boolean isTagged(TagKey<?> tagKey) {
        return item.m_204114_().m_203616_().anyMatch(tagKey::equals);
    }

    @Override
    CompoundTag nbt() {
        return tag;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AEItemKey other && other.item == item && Objects.equals(other.tag, tag);
    }

    @Override
    public int hashCode() {
        return 31 * item.hashCode() + Objects.hashCode(tag);
    }
}
