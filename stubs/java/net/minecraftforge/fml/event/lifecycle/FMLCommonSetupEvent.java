// Stand-in for Forge's FMLCommonSetupEvent (host stub for the GTOEX build): posted on each mod bus after configs load.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class FMLCommonSetupEvent extends Event implements IModBusEvent {
}
