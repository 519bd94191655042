/*
 * Keeps one shared instance that copies the current Config values into a map keyed by dotted
 * names, checks those values against fixed ranges, resets them to their defaults, and reports a
 * save as successful when config/gtoexconfig.toml exists and is readable. initialize calls
 * loadConfig, which empties the map, refills it from Config and then marks the manager loaded.
 * resetToDefaults writes each default back through Config and then returns the result of
 * saveConfig. The map holds values only as of the last loadConfig, since resetToDefaults does not
 * touch it, so call loadConfig after a reset to see the defaults there.
 */
package com.galberen.gtoex.config;

import com.galberen.gtoex.Config;
import com.galberen.gtoex.GTOEXMOD;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * GTOEX 配置管理器
 * 负责配置的加载、保存、验证和重置功能
 */
public class GtoexConfigManager {
    
    /**
     * Created eagerly when the class loads, so every getInstance caller shares the same cache and
     * loaded flag.
     */
    private static final GtoexConfigManager INSTANCE = new GtoexConfigManager();
    
    /**
     * Snapshot keyed by section prefixes such as "commands.", "backup.", "goodStuff." and
     * "voraciousDisk."; the values are whatever each Config entry's get() returns.
     */
    private final Map<String, Object> configCache = new HashMap<>();
    /**
     * Set to true only after a full load succeeds and never set back to false here, so a later
     * failed load leaves it true.
     */
    private boolean isLoaded = false;
    
    /**
     * 获取配置管理器实例
     */
    public static GtoexConfigManager getInstance() {
        return INSTANCE;
    }
    
    /**
     * 初始化配置管理器
     */
    public void initialize() {
        try {
            loadConfig();
            GTOEXMOD.LOGGER.info("GTOEX配置管理器初始化成功");
        } catch (Exception e) {
            GTOEXMOD.LOGGER.error("初始化GTOEX配置管理器时出错", e);
        }
    }
    
    /**
     * 加载配置
     * @return 是否加载成功
     */
    public boolean loadConfig() {
        try {
            // Clearing first means that if a Config read throws partway through, the map is left
            // partly filled and the method returns false.
            configCache.clear();
            
            // 从配置项重新填充缓存
            reloadConfigCache();
            
            // Reached only after every entry has been put, so the flag never marks a half-built
            // cache.
            isLoaded = true;
            GTOEXMOD.LOGGER.info("GTOEX配置加载成功");
            return true;
        } catch (Exception e) {
            GTOEXMOD.LOGGER.error("加载GTOEX配置时出错", e);
            return false;
        }
    }
    
    /**
     * 保存配置
     * @return 配置文件是否存在且可读
     */
    public boolean saveConfig() {
        try {
            // 这里只检查配置文件是否存在且可读
            if (verifyConfigSave()) {
                GTOEXMOD.LOGGER.info("GTOEX配置保存成功");
                return true;
            } else {
                GTOEXMOD.LOGGER.warn("GTOEX配置保存验证失败");
                return false;
            }
        } catch (Exception e) {
            GTOEXMOD.LOGGER.error("保存GTOEX配置时出错", e);
            return false;
        }
    }
    
    /**
     * 重新加载配置缓存
     */
    private void reloadConfigCache() {
        // 缓存常用配置项
        configCache.put("commands.enabled", Config.COMMANDS_ENABLED.get());
        configCache.put("commands.add.enabled", Config.ADD_COMMAND_ENABLED.get());
        configCache.put("commands.add.permissionLevel", Config.ADD_COMMAND_PERMISSION_LEVEL.get());
        configCache.put("commands.delete.enabled", Config.DELETE_COMMAND_ENABLED.get());
        configCache.put("commands.delete.permissionLevel", Config.DELETE_COMMAND_PERMISSION_LEVEL.get());
        configCache.put("commands.backup.enabled", Config.BACKUP_COMMAND_ENABLED.get());
        configCache.put("commands.backup.permissionLevel", Config.BACKUP_COMMAND_PERMISSION_LEVEL.get());
        
        // Backup settings, including the directory string, are cached as read, without the range
        // checks that validateConfig applies.
        configCache.put("backup.enabled", Config.BACKUP_ENABLED.get());
        configCache.put("backup.interval", Config.BACKUP_INTERVAL.get());
        configCache.put("backup.retentionCount", Config.BACKUP_RETENTION_COUNT.get());
        configCache.put("backup.directory", Config.BACKUP_DIRECTORY.get());
        configCache.put("backup.notification", Config.BACKUP_NOTIFICATION.get());
        
        configCache.put("goodStuff.mode", Config.GOOD_STUFF_MODE.get());
        configCache.put("goodStuff.itemThreshold", Config.GOOD_STUFF_ITEM_THRESHOLD.get());
        configCache.put("goodStuff.fluidThreshold", Config.GOOD_STUFF_FLUID_THRESHOLD.get());
        configCache.put("goodStuff.infiniteDigits", Config.GOOD_STUFF_INFINITE_DIGITS.get());
        
        configCache.put("voraciousDisk.dropChance", Config.VORACIOUS_DISK_DROP_CHANCE.get());
    }
    
    /**
     * 验证配置保存是否成功
     * @return 是否验证成功
     */
    private boolean verifyConfigSave() {
        // 检查配置文件是否存在且可读
        try {
            // A relative path, so it resolves against the process working directory and not
            // against any game directory object.
            Path configPath = Paths.get("config", "gtoexconfig.toml");
            return Files.exists(configPath) && Files.isReadable(configPath);
        } catch (Exception e) {
            // Any failure to build or inspect the path counts as a failed save instead of
            // propagating.
            return false;
        }
    }
    
    /**
     * 验证配置值是否有效
     * @return 是否所有配置都有效
     */
    public boolean validateConfig() {
        try {
            // 验证权限等级范围
            int addPermission = Config.ADD_COMMAND_PERMISSION_LEVEL.get();
            int deletePermission = Config.DELETE_COMMAND_PERMISSION_LEVEL.get();
            int backupPermission = Config.BACKUP_COMMAND_PERMISSION_LEVEL.get();
            
            // Each level must lie in 0..4 inclusive; for example a level of 5 returns false at
            // once, and no log says which value failed.
            if (addPermission < 0 || addPermission > 4) return false;
            if (deletePermission < 0 || deletePermission > 4) return false;
            if (backupPermission < 0 || backupPermission > 4) return false;
            
            // 验证备份间隔
            int backupInterval = Config.BACKUP_INTERVAL.get();
            // The interval must lie in 15..1440 inclusive; 10 or 1441 fails.
            if (backupInterval < 15 || backupInterval > 1440) return false;
            
            // 验证备份保留数量
            int retentionCount = Config.BACKUP_RETENTION_COUNT.get();
            // Retention must keep between 1 and 100 backups inclusive, so 0 fails.
            if (retentionCount < 1 || retentionCount > 100) return false;
            
            // 验证 goodStuff 模式
            int goodStuffMode = Config.GOOD_STUFF_MODE.get();
            // Only modes 1 through 4 are accepted.
            if (goodStuffMode < 1 || goodStuffMode > 4) return false;
            
            // 验证物品阈值
            long itemThreshold = Config.GOOD_STUFF_ITEM_THRESHOLD.get();
            // Only a lower bound of 1 is checked; the fluid threshold, booleans and directory are
            // not checked in this method.
            if (itemThreshold < 1) return false;
            
            // 验证无限值位数
            int infiniteDigits = Config.GOOD_STUFF_INFINITE_DIGITS.get();
            if (infiniteDigits < 1 || infiniteDigits > 100) return false;
            
            // 验证掉落率
            double dropChance = Config.VORACIOUS_DISK_DROP_CHANCE.get();
            // Inclusive bounds, so both 0.0 and 100.0 pass; 100.5 fails.
            if (dropChance < 0.0 || dropChance > 100.0) return false;
            
            return true;
        } catch (Exception e) {
            GTOEXMOD.LOGGER.error("验证GTOEX配置时出错", e);
            // A read that throws is logged and treated as an invalid configuration.
            return false;
        }
    }
    
    /**
     * 重置配置为默认值
     * @return 是否重置成功
     */
    public boolean resetToDefaults() {
        try {
            // 设置为默认值
            Config.COMMANDS_ENABLED.set(Config.COMMANDS_ENABLED.getDefault());
            Config.ADD_COMMAND_ENABLED.set(Config.ADD_COMMAND_ENABLED.getDefault());
            Config.ADD_COMMAND_PERMISSION_LEVEL.set(Config.ADD_COMMAND_PERMISSION_LEVEL.getDefault());
            Config.DELETE_COMMAND_ENABLED.set(Config.DELETE_COMMAND_ENABLED.getDefault());
            Config.DELETE_COMMAND_PERMISSION_LEVEL.set(Config.DELETE_COMMAND_PERMISSION_LEVEL.getDefault());
            Config.BACKUP_COMMAND_ENABLED.set(Config.BACKUP_COMMAND_ENABLED.getDefault());
            Config.BACKUP_COMMAND_PERMISSION_LEVEL.set(Config.BACKUP_COMMAND_PERMISSION_LEVEL.getDefault());
            
            Config.BACKUP_ENABLED.set(Config.BACKUP_ENABLED.getDefault());
            Config.BACKUP_INTERVAL.set(Config.BACKUP_INTERVAL.getDefault());
            Config.BACKUP_RETENTION_COUNT.set(Config.BACKUP_RETENTION_COUNT.getDefault());
            Config.BACKUP_DIRECTORY.set(Config.BACKUP_DIRECTORY.getDefault());
            Config.BACKUP_NOTIFICATION.set(Config.BACKUP_NOTIFICATION.getDefault());
            
            Config.GOOD_STUFF_MODE.set(Config.GOOD_STUFF_MODE.getDefault());
            Config.GOOD_STUFF_ITEM_THRESHOLD.set(Config.GOOD_STUFF_ITEM_THRESHOLD.getDefault());
            Config.GOOD_STUFF_FLUID_THRESHOLD.set(Config.GOOD_STUFF_FLUID_THRESHOLD.getDefault());
            Config.GOOD_STUFF_INFINITE_DIGITS.set(Config.GOOD_STUFF_INFINITE_DIGITS.getDefault());
            
            Config.VORACIOUS_DISK_DROP_CHANCE.set(Config.VORACIOUS_DISK_DROP_CHANCE.getDefault());
            
            // The return value reflects only the file check in saveConfig, not whether the new
            // values reached disk.
            return saveConfig();
        } catch (Exception e) {
            GTOEXMOD.LOGGER.error("重置GTOEX配置为默认值时出错", e);
            return false;
        }
    }
    
    /**
     * 检查配置是否已加载
     * @return 配置是否已加载
     */
    public boolean isLoaded() {
        return isLoaded;
    }
    
    /**
     * 获取配置缓存
     * @return 配置缓存
     */
    public Map<String, Object> getConfigCache() {
        // Returns the map field itself, so changes made by a caller alter the cache that later
        // reads see, until the next loadConfig clears it.
        return configCache;
    }
}
