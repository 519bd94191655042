// Stand-in for Forge's TagsUpdatedEvent (host stub for the GTOEX build): posted when tags are (re)loaded.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class TagsUpdatedEvent extends Event {
    public enum UpdateCause { SERVER_DATA_LOAD }

    public TagsUpdatedEvent(UpdateCause cause) {
    }
}
