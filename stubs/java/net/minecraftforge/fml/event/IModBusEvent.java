// Stand-in for Forge's IModBusEvent (host stub for the GTOEX build): marks events posted on a mod bus.
package net.minecraftforge.fml.event;

public interface IModBusEvent {
}
