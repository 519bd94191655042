// Stand-in for Minecraft's Component (host stub for the GTOEX build): literal or translatable text with a style and siblings.
package net.minecraft.network.chat;

public interface Component {
    // The plain text: own contents (translation resolved) followed by every sibling's text.
    String getString();

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null);
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key);
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }
}
