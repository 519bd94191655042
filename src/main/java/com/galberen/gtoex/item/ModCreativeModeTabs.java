/*
 * Declares one creative-mode tab, "gtoex_tab", through a DeferredRegister, so the tab is built
 * only when the supplier runs, not when the class loads. Its icon and contents call get() on
 * ModItems registry objects, so those items must be registered before the supplier and lambdas
 * run. The register method must be given the mod event bus, or the tab is never registered.
 */
package com.galberen.gtoex.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ModCreativeModeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = 
        DeferredRegister.create(Registries.f_279569_, "gtoex");

    public static final RegistryObject<CreativeModeTab> GTOEX_TAB = CREATIVE_MODE_TABS.register("gtoex_tab",
        () -> CreativeModeTab.builder()
            .m_257737_(() -> new ItemStack(ModItems.VOID_OF_INFINITE_RESONANCE.get()))
            .m_257941_(Component.m_237115_("itemGroup.gtoex_tab"))
            .m_257501_((itemDisplayParameters, output) -> {
                // The two entries are listed in this order. Each get() resolves a registered item,
                // so a failed item registration shows up here.
                output.m_246326_(ModItems.VOID_OF_INFINITE_RESONANCE.get());
                output.m_246326_(ModItems.VORACIOUS_DISK.get());
            })
            .m_257652_());

    public static void register(IEventBus eventBus) {
        // Attaches the deferred register to the bus. Without this call no entry in
        // CREATIVE_MODE_TABS is ever registered.
        CREATIVE_MODE_TABS.register(eventBus);
    }
}
