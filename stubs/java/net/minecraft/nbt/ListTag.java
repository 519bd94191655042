// Stand-in for Minecraft's ListTag (host stub for the GTOEX build): an NBT list (type 9) whose elements share one type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Removing elements throws UnsupportedOperationException here, as AbstractList does by default,
 * unlike Minecraft's ListTag.
 */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    byte elementType() {
        return type;
    }

    private void checkType(Tag tag) {
        if (type == 0 || list.isEmpty()) {
            type = tag.m_7060_();
        } else if (type != tag.m_7060_()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.m_7060_() + " to list of " + type);
        }
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public void add(int index, Tag tag) {
        checkType(tag);
        list.add(index, tag);
    }

    @Override
    public Tag set(int index, Tag tag) {
        // A one-element list accepts another type here and is retyped; Minecraft's ListTag throws
        // on that mismatch.
        if (list.size() > 1 && tag.m_7060_() != type) {
            throw new UnsupportedOperationException("Trying to set tag of type " + tag.m_7060_() + " in list of " + type);
        }
        type = tag.m_7060_();
        return list.set(index, tag);
    }

    // The compound at index, or a new empty one if there is none.
    public CompoundTag m_128728_(int index) {
        if (index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag compound) {
            return compound;
        }
        return new CompoundTag();
    }

    @Override
    public byte m_7060_() {
        return 9;
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag tag : list) {
            copy.add(tag.m_6426_());
        }
        return copy;
    }

    public String m_7916_() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            sb.append(i == 0 ? "" : ",").append(list.get(i));
        }
        return sb.append(']').toString();
    }

    @Override
    public String toString() {
        return m_7916_();
    }
}
