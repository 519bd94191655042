/*
 * Registers a factory at the Forge config-screen extension point of the mod loading context active
 * at call time, so the game's config button for this mod opens a GtoexConfigScreen. The factory
 * passes the screen that was showing as the new screen's argument, and a registration failure is
 * logged without stopping the caller.
 */
package com.galberen.gtoex.config;

import com.galberen.gtoex.GTOEXMOD;

import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;

/**
 * GTOEX 配置提供者
 * 注册配置界面工厂到 Mod 加载上下文
 */
public class GtoexConfigProvider {
    
    /**
     * 初始化配置提供者
     */
    public static void initialize() {
        registerConfigScreenFactory();
    }
    
    /**
     * 注册配置屏幕工厂
     */
    private static void registerConfigScreenFactory() {
        try {
            ModLoadingContext.get().registerExtensionPoint(
                ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory((minecraft, screen) -> {
                    // The minecraft argument is unused; only the screen that was showing is handed
                    // to the new screen.
                    return new GtoexConfigScreen(screen);
                })
            );
            GTOEXMOD.LOGGER.info("GTOEX配置屏幕工厂注册成功");
        } catch (Exception e) {
            // The exception is not rethrown, so loading continues without a config screen.
            GTOEXMOD.LOGGER.error("注册GTOEX配置屏幕工厂失败", e);
        }
    }
}
