/*
 * Defines a Forge config spec for the mod's commands, automatic backups, good-stuff disks and a
 * disk drop chance, and copies each value into a plain static field when a config event for that
 * spec fires. Every entry is built on one shared builder and then frozen into SPEC. onLoad runs on
 * the mod event bus and copies every entry into a public static field, which other code reads
 * directly. It also derives one value, a power of ten, from the digit setting, calls the
 * documentation generator and logs the cached settings.
 */
package com.galberen.gtoex;

import java.math.BigInteger;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod.EventBusSubscriber(modid = "gtoex", bus = Mod.EventBusSubscriber.Bus.MOD)
public class Config {
    /**
     * Every static initializer below adds its entry to this one builder in declaration order.
     * Dotted keys such as "commands.add.enabled" place the entry in nested sections of the config
     * file.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /**
     * Used only by onLoad to report the settings after each load.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(Config.class);



    // 命令开关配置
    public static final ForgeConfigSpec.BooleanValue COMMANDS_ENABLED = BUILDER
            .comment("Whether to enable all GTOEX commands.",
                    "If set to false, all GTOEX commands will be disabled.")
            .define("commands.enabled", true);

    // /gtoex add 命令开关配置
    public static final ForgeConfigSpec.BooleanValue ADD_COMMAND_ENABLED = BUILDER
            .comment("Whether to enable the /gtoex add command.",
                    "This command is used to add items/fluids to the good-stuff list.")
            .define("commands.add.enabled", true);

    // /gtoex add 命令权限等级配置 (0=所有玩家, 1=游戏管理员, 2=服务器管理员)
    public static final ForgeConfigSpec.IntValue ADD_COMMAND_PERMISSION_LEVEL = BUILDER
            .comment("Permission level required to use the /gtoex add command.",
                    "0: All players can use it",
                    "1: Game operators can use it",
                    "2: Server admins can use it")
            .defineInRange("commands.add.permissionLevel", 1, 0, 2);

    // /gtoex delete 命令开关配置
    public static final ForgeConfigSpec.BooleanValue DELETE_COMMAND_ENABLED = BUILDER
            .comment("Whether to enable the /gtoex delete command.",
                    "This command is used to remove items/fluids from the good-stuff list.")
            .define("commands.delete.enabled", true);

    // /gtoex delete 命令权限等级配置
    public static final ForgeConfigSpec.IntValue DELETE_COMMAND_PERMISSION_LEVEL = BUILDER
            .comment("Permission level required to use the /gtoex delete command.",
                    "0: All players can use it",
                    "1: Game operators can use it",
                    "2: Server admins can use it")
            .defineInRange("commands.delete.permissionLevel", 1, 0, 2);

    // /gtoex backup 命令开关配置
    public static final ForgeConfigSpec.BooleanValue BACKUP_COMMAND_ENABLED = BUILDER
            .comment("Whether to enable the /gtoex backup command.",
                    "This command is used to manually trigger world backups.")
            .define("commands.backup.enabled", true);

    // /gtoex backup 命令权限等级配置
    public static final ForgeConfigSpec.IntValue BACKUP_COMMAND_PERMISSION_LEVEL = BUILDER
            .comment("Permission level required to use the /gtoex backup command.",
                    "0: All players can use it",
                    "1: Game operators can use it",
                    "2: Server admins can use it")
            .defineInRange("commands.backup.permissionLevel", 1, 0, 2);

    // 备份功能开关配置
    public static final ForgeConfigSpec.BooleanValue BACKUP_ENABLED = BUILDER
            .comment("Whether to enable automatic world backup feature.")
            .define("backup.enabled", true);

    // 备份间隔时间配置 (分钟)
    public static final ForgeConfigSpec.IntValue BACKUP_INTERVAL = BUILDER
            .comment("Automatic backup interval in minutes.",
                    "Default is 60 minutes (1 hour). Minimum is 15 minutes.")
            .defineInRange("backup.interval", 60, 15, 1440);

    // 备份文件保留数量配置
    public static final ForgeConfigSpec.IntValue BACKUP_RETENTION_COUNT = BUILDER
            .comment("Number of backup files to retain.",
                    "Oldest backups will be deleted when exceeding this limit.")
            .defineInRange("backup.retentionCount", 5, 1, 100);

    // 备份目录名称配置
    public static final ForgeConfigSpec.ConfigValue<String> BACKUP_DIRECTORY = BUILDER
            .comment("Backup directory path relative to game root directory.")
            .define("backup.directory", "GTOEX-backup");

    // 备份通知配置
    public static final ForgeConfigSpec.BooleanValue BACKUP_NOTIFICATION = BUILDER
            .comment("Whether to send notification before backup.")
            .define("backup.notification", true);

    // 无限共鸣之虚盘运行模式配置
    public static final ForgeConfigSpec.IntValue GOOD_STUFF_MODE = BUILDER
            .comment("Running mode for good-stuff disks.",
                    "1: True Infinite - All items and fluids are infinite.",
                    "2: Input Infinite - Items/fluids become infinite after any input.",
                    "3: Threshold Infinite - Items/fluids become infinite when reaching preset threshold.",
                    "4: Good Stuff Infinite - Only items/fluids in disk NBT are infinite.")
            .defineInRange("goodStuff.mode", 3, 1, 4);

    // 无限共鸣之虚物品阈值配置
    public static final ForgeConfigSpec.LongValue GOOD_STUFF_ITEM_THRESHOLD = BUILDER
            .comment("Item threshold for good-stuff disks.",
                    "Items become infinite when their amount reaches this value.",
                    "Fluid threshold is automatically set to 1000 times this value.",
                    "Only effective in threshold infinite mode (mode 3).")
            .defineInRange("goodStuff.itemThreshold", 100000L, 1L, Long.MAX_VALUE);

    // 无限共鸣之虚流体阈值配置（已弃用，由物品阈值自动计算）
    public static final ForgeConfigSpec.LongValue GOOD_STUFF_FLUID_THRESHOLD = BUILDER
            .comment("Fluid threshold for good-stuff disks.",
                    "This setting is deprecated and automatically set to 1000 times the item threshold.",
                    "Only effective in threshold infinite mode (mode 3).")
            .defineInRange("goodStuff.fluidThreshold", 100000L, 1L, Long.MAX_VALUE);

    // 无限共鸣之虚无限状态最大值配置（小数点位数）
    public static final ForgeConfigSpec.IntValue GOOD_STUFF_INFINITE_DIGITS = BUILDER
            .comment("Number of decimal digits for the maximum value displayed for items/fluids in infinite state.",
                    "Default is 30 digits (10^30).",
                    "Valid range: 1-100 digits.")
            .defineInRange("goodStuff.infiniteDigits", 30, 1, 100);

    // 吞噬盘掉落概率配置
    public static final ForgeConfigSpec.DoubleValue VORACIOUS_DISK_DROP_CHANCE = BUILDER
            .comment("Drop chance for Voracious Disk when killing villagers.",
                    "Unit is percentage.",
                    "Default value is 1.0%.")
            .defineInRange("voraciousDisk.dropChance", 1.0, 0.0, 100.0);

    /**
     * build() captures only the entries defined before it runs. Static initializers run top to
     * bottom, so this field must stay below every define call or later entries would be missing
     * from the spec.
     */
    static final ForgeConfigSpec SPEC = BUILDER.build();

    /**
     * These cached copies stay at Java defaults (false, 0, null) until onLoad first runs for SPEC.
     * Code that reads them earlier sees those values, not the config defaults.
     */
    public static boolean commandsEnabled;
    public static boolean addCommandEnabled;
    public static int addCommandPermissionLevel;
    public static boolean deleteCommandEnabled;
    public static int deleteCommandPermissionLevel;
    public static boolean backupCommandEnabled;
    public static int backupCommandPermissionLevel;
    public static boolean backupEnabled;
    /**
     * Minutes, held by the spec to 15 through 1440, so from a quarter hour to one day.
     */
    public static int backupInterval;
    /**
     * Number of backups to keep, limited to 1 through 100.
     */
    public static int backupRetentionCount;
    public static String backupDirectory;
    public static boolean backupNotification;
    /**
     * One of 1 through 4, as enforced by defineInRange on GOOD_STUFF_MODE.
     */
    public static int goodStuffMode;
    public static long goodStuffItemThreshold;
    public static long goodStuffFluidThreshold;
    /**
     * Not stored in the config file. onLoad computes it from GOOD_STUFF_INFINITE_DIGITS, so it
     * stays null until the first load.
     */
    public static BigInteger goodStuffInfiniteValue;
    public static double voraciousDiskDropChance;

    /**
     * Listening for the base ModConfigEvent means the fields are refreshed whenever Forge posts a
     * load or reload event for this config.
     */
    @SubscribeEvent
    static void onLoad(final ModConfigEvent event) {
        // The event can carry any config the mod registers. Comparing the spec by reference keeps
        // events for other configs from overwriting these fields.
        if (event.getConfig().getSpec() == SPEC) {
            commandsEnabled = COMMANDS_ENABLED.get();
            addCommandEnabled = ADD_COMMAND_ENABLED.get();
            addCommandPermissionLevel = ADD_COMMAND_PERMISSION_LEVEL.get();
            deleteCommandEnabled = DELETE_COMMAND_ENABLED.get();
            deleteCommandPermissionLevel = DELETE_COMMAND_PERMISSION_LEVEL.get();
            backupCommandEnabled = BACKUP_COMMAND_ENABLED.get();
            backupCommandPermissionLevel = BACKUP_COMMAND_PERMISSION_LEVEL.get();
            backupEnabled = BACKUP_ENABLED.get();
            backupInterval = BACKUP_INTERVAL.get();
            backupRetentionCount = BACKUP_RETENTION_COUNT.get();
            backupDirectory = BACKUP_DIRECTORY.get();
            backupNotification = BACKUP_NOTIFICATION.get();
            goodStuffMode = GOOD_STUFF_MODE.get();
            goodStuffItemThreshold = GOOD_STUFF_ITEM_THRESHOLD.get();
            // Read straight from its own entry. Nothing in this method computes it from the item
            // threshold.
            goodStuffFluidThreshold = GOOD_STUFF_FLUID_THRESHOLD.get();
            
            // 从无限状态最大值配置计算实际的BigInteger值
            int infiniteDigits = GOOD_STUFF_INFINITE_DIGITS.get();
            // Builds 10^infiniteDigits by repeated multiplication, starting from one. For example,
            // 3 digits gives 1, 10, 100, 1000. The default of 30 gives 1 followed by 30 zeros,
            // which is far past the range of long and is the reason a BigInteger is used. The
            // allowed maximum of 100 digits means at most 100 multiplications.
            BigInteger baseValue = BigInteger.ONE;
            for (int i = 0; i < infiniteDigits; i++) {
                baseValue = baseValue.multiply(BigInteger.TEN);
            }
            goodStuffInfiniteValue = baseValue;
            
            // Stored in percent units (0.0 to 100.0), so the default of 1.0 stands for a
            // one-in-a-hundred chance, not a probability of 1.
            voraciousDiskDropChance = VORACIOUS_DISK_DROP_CHANCE.get();
            
            // 自动生成配置文档
            ConfigDocumentationGenerator.generateDocumentation();
            
            // 配置加载完成后输出关键配置状态
            LOGGER.info("GTOEX 配置加载完成。");
            // Booleans are logged as enabled or disabled words instead of true or false. The
            // values logged are the cached fields, so the log shows exactly what the rest of the
            // mod will read.
            LOGGER.info("命令系统状态: {}", commandsEnabled ? "启用" : "禁用");
            LOGGER.info("/gtoex add 命令状态: {}", addCommandEnabled ? "启用" : "禁用");
            LOGGER.info("/gtoex add 命令权限等级: {}", addCommandPermissionLevel);
            LOGGER.info("/gtoex delete 命令状态: {}", deleteCommandEnabled ? "启用" : "禁用");
            LOGGER.info("/gtoex delete 命令权限等级: {}", deleteCommandPermissionLevel);
            LOGGER.info("/gtoex backup 命令状态: {}", backupCommandEnabled ? "启用" : "禁用");
            LOGGER.info("/gtoex backup 命令权限等级: {}", backupCommandPermissionLevel);
            // The raw mode number is turned into a readable label through getModeDescription
            // before it is logged.
            LOGGER.info("无限共鸣之虚空运行模式: {}", getModeDescription(goodStuffMode));
            LOGGER.info("无限共鸣之虚空物品阈值: {}", goodStuffItemThreshold);
            LOGGER.info("无限共鸣之虚空流体阈值: {}", goodStuffFluidThreshold);
            // The derived BigInteger is logged in full decimal form, so a large digit setting
            // produces a very long log line.
            LOGGER.info("无限共鸣之虚空无限状态最大值: {}", goodStuffInfiniteValue);
            LOGGER.info("吞噬盘掉落概率: {}%", voraciousDiskDropChance);
            LOGGER.info("备份功能状态: {}", backupEnabled ? "启用" : "禁用");
            LOGGER.info("备份间隔时间: {}分钟", backupInterval);
            LOGGER.info("备份文件保留数量: {}", backupRetentionCount);
            LOGGER.info("备份目录: {}", backupDirectory);
            LOGGER.info("备份通知: {}", backupNotification ? "启用" : "禁用");
        }
    }

    /**
     * Used only for the log line above. It returns a fixed label for modes 1 through 4 and a
     * fallback label for any other value. A config load never yields another value because of the
     * range limit, but the field is public and can be written directly.
     */
    private static String getModeDescription(int mode) {
        switch (mode) {
            case 1: return "真无限模式";
            case 2: return "输入无限模式";
            case 3: return "阈值无限模式";
            case 4: return "无限共鸣无限模式";
            default: return "未知模式";
        }
    }
}
