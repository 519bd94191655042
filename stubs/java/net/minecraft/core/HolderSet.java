// Stand-in for Minecraft's HolderSet (host stub for the GTOEX build): the holders of a tag.
package net.minecraft.core;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    class Named<T> implements HolderSet<T> {
        private final List<Holder<T>> contents;

        Named(TagKey<T> key, List<Holder<T>> contents) {
            this.contents = contents;
        }

        @Override
        public Iterator<Holder<T>> iterator() {
            return Collections.unmodifiableList(contents).iterator();
        }
    }
}
