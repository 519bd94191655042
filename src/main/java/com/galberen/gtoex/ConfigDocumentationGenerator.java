/*
 * Writes a fixed, Chinese-language plain-text guide to the mod's configuration options into a file
 * in a "config" folder under the process working directory. A single static method works out the
 * target directory, falling back to the working directory itself if that folder cannot be created.
 * It then streams hard-coded lines through a UTF-8 PrintWriter opened in try-with-resources.
 * Success and failure are only logged, never thrown. Each call recreates the file from scratch,
 * and no state is kept between calls beyond the logger and the id constant.
 */
package com.galberen.gtoex;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigDocumentationGenerator {
    /**
     * Logger for the directory-creation error and for the final success or failure message; the
     * messages are in Chinese to match the generated text.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigDocumentationGenerator.class);
    /**
     * Joined directly to the file-name suffix with no separator, so "gtoex" + "config-ch_zn.txt"
     * gives "gtoexconfig-ch_zn.txt".
     */
    private static final String MOD_ID = "gtoex";

    /**
     * Builds the output path, then writes every section in a fixed order: header, basic info, file
     * description, per-key entries, sample TOML, FAQ and change log. Nothing is read from the live
     * config, so every name, range and default here is literal text that has to be edited by hand.
     */
    public static void generateDocumentation() {
        // A relative path, so it resolves against the JVM's current working directory rather than
        // any absolute location.
        File gameConfigDir = new File("config");

        // Creation is attempted only when nothing exists at that path. If "config" already exists
        // as a regular file, this block is skipped and the later attempt to open the writer fails
        // into the catch below.
        if (!gameConfigDir.exists()) {
            // mkdirs returns false on failure rather than throwing, so the result has to be
            // checked here to choose the fallback.
            if (!gameConfigDir.mkdirs()) {
                LOGGER.error("无法创建游戏配置目录: {}", gameConfigDir.getAbsolutePath());
                // Falls back to the working directory so the guide is still written somewhere; the
                // error above records the folder that was intended.
                gameConfigDir = new File(".");
            }
        }

        File docFile = new File(gameConfigDir, MOD_ID + "config-ch_zn.txt");

        // The PrintWriter(File, Charset) constructor creates or truncates the file, so an old copy
        // is fully replaced. Try-with-resources flushes and closes it on every path. println never
        // throws; write errors only set the writer's internal error flag, so the IOException
        // caught here comes from opening the file.
        try (PrintWriter writer = new PrintWriter(docFile, StandardCharsets.UTF_8)) {
            writer.println("GTOEX 模组配置说明文档");
            writer.println("================================");
            writer.println();

            writer.println("基本信息");
            writer.println("--------");
            writer.println("- 模组名称: GTOEX");
            writer.println("- 配置文件: config/gtoexconfig.toml");
            writer.println("- 文档版本: 1.2.0");
            writer.println("- 适用游戏版本: Minecraft 1.20.1");
            writer.println("- 适用 Forge 版本: 47.3.7+");
            writer.println();

            writer.println("配置文件说明");
            writer.println("------------");
            writer.println("本配置文件用于调整 GTOEX 模组的各项功能参数。配置文件采用 TOML 格式，");
            writer.println("位于游戏目录下的 config 文件夹中。您可以使用文本编辑器打开并修改此文件，");
            writer.println("修改后需要重启游戏才能生效。");
            writer.println();

            writer.println("配置项详细说明");
            writer.println("--------------");
            writer.println();

            // Each key entry below uses the same block: key line, then name, type, range, default,
            // description and notes indented by two spaces, with a blank line at the end. New keys
            // should follow this layout so the text stays uniform.
            writer.println("1. 命令系统配置");
            writer.println("---------------");
            writer.println();

            writer.println("commands.enabled");
            writer.println("  参数名称: commands.enabled");
            writer.println("  数据类型: 布尔值");
            writer.println("  取值范围: true/false");
            writer.println("  默认值: true");
            writer.println("  功能描述: 控制是否启用所有 GTOEX 命令");
            writer.println("  使用注意事项:");
            writer.println("    - 设置为 false 时，所有 GTOEX 命令将被禁用");
            writer.println();

            writer.println("commands.setup.enabled");
            writer.println("  参数名称: commands.setup.enabled");
            writer.println("  数据类型: 布尔值");
            writer.println("  取值范围: true/false");
            writer.println("  默认值: true");
            writer.println("  功能描述: 控制是否启用 /gtoex setup 命令");
            writer.println("  使用注意事项:");
            writer.println("    - 此命令用于自动设置 AE2 网络组件");
            writer.println("    - 需要安装 Applied Energistics 2 (AE2) 模组才能使用");
            writer.println();

            // The three permission levels are explained as note lines under the entry rather than
            // as a range table, and the add and delete entries repeat the same three lines.
            writer.println("commands.setup.permissionLevel");
            writer.println("  参数名称: commands.setup.permissionLevel");
            writer.println("  数据类型: 整数");
            writer.println("  取值范围: 0-2");
            writer.println("  默认值: 1");
            writer.println("  功能描述: 使用 /gtoex setup 命令所需的权限等级");
            writer.println("  使用注意事项:");
            writer.println("    - 0: 所有玩家都可以使用");
            writer.println("    - 1: 游戏管理员可以使用");
            writer.println("    - 2: 服务器管理员可以使用");
            writer.println();

            writer.println("commands.setup.cooldown");
            writer.println("  参数名称: commands.setup.cooldown");
            writer.println("  数据类型: 整数");
            writer.println("  取值范围: 0-3600");
            writer.println("  默认值: 30");
            writer.println("  功能描述: /gtoex setup 命令的冷却时间（秒）");
            writer.println("  使用注意事项:");
            writer.println("    - 玩家必须等待此时间才能再次使用该命令");
            writer.println("    - 建议根据服务器实际情况调整");
            writer.println();

            writer.println("commands.setup.maxDistance");
            writer.println("  参数名称: commands.setup.maxDistance");
            writer.println("  数据类型: 整数");
            writer.println("  取值范围: 1-100");
            writer.println("  默认值: 5");
            writer.println("  功能描述: /gtoex setup 命令允许的最大使用距离（方块）");
            writer.println("  使用注意事项:");
            writer.println("    - 玩家必须在此距离内才能使用该命令");
            writer.println("    - 过大的距离可能导致性能问题");
            writer.println();

            writer.println("commands.setup.allowSurvival");
            writer.println("  参数名称: commands.setup.allowSurvival");
            writer.println("  数据类型: 布尔值");
            writer.println("  取值范围: true/false");
            writer.println("  默认值: true");
            writer.println("  功能描述: 是否允许在生存模式下使用 /gtoex setup 命令");
            writer.println("  使用注意事项:");
            writer.println("    - 设置为 false 时，仅创造模式可以使用该命令");
            writer.println();

            writer.println("commands.add.enabled");
            writer.println("  参数名称: commands.add.enabled");
            writer.println("  数据类型: 布尔值");
            writer.println("  取值范围: true/false");
            writer.println("  默认值: true");
            writer.println("  功能描述: 控制是否启用 /gtoex add 命令");
            writer.println("  使用注意事项:");
            writer.println("    - 此命令用于将手持的物品或流体容器内的流体标记为\"好东西\"");
            writer.println();

            writer.println("commands.add.permissionLevel");
            writer.println("  参数名称: commands.add.permissionLevel");
            writer.println("  数据类型: 整数");
            writer.println("  取值范围: 0-2");
            writer.println("  默认值: 1");
            writer.println("  功能描述: 使用 /gtoex add 命令所需的权限等级");
            writer.println("  使用注意事项:");
            writer.println("    - 0: 所有玩家都可以使用");
            writer.println("    - 1: 游戏管理员可以使用");
            writer.println("    - 2: 服务器管理员可以使用");
            writer.println();

            writer.println("commands.delete.enabled");
            writer.println("  参数名称: commands.delete.enabled");
            writer.println("  数据类型: 布尔值");
            writer.println("  取值范围: true/false");
            writer.println("  默认值: true");
            writer.println("  功能描述: 控制是否启用 /gtoex delete 命令");
            writer.println("  使用注意事项:");
            writer.println("    - 此命令用于从\"好东西\"列表中移除手持的物品或流体容器内的流体");
            writer.println();

            writer.println("commands.delete.permissionLevel");
            writer.println("  参数名称: commands.delete.permissionLevel");
            writer.println("  数据类型: 整数");
            writer.println("  取值范围: 0-2");
            writer.println("  默认值: 1");
            writer.println("  功能描述: 使用 /gtoex delete 命令所需的权限等级");
            writer.println("  使用注意事项:");
            writer.println("    - 0: 所有玩家都可以使用");
            writer.println("    - 1: 游戏管理员可以使用");
            writer.println("    - 2: 服务器管理员可以使用");
            writer.println();

            // Second numbered section; the entries below describe the storage modes and limits,
            // again purely as fixed strings.
            writer.println("2. 无限共鸣之虚空配置");
            writer.println("---------------");
            writer.println();

            // The four mode values appear one per note line, numbered 1 to 4 to match the stated
            // range.
            writer.println("goodStuff.mode");
            writer.println("  参数名称: goodStuff.mode");
            writer.println("  数据类型: 整数");
            writer.println("  取值范围: 1-4");
            writer.println("  默认值: 3");
            writer.println("  功能描述: 无限共鸣之虚空的运行模式");
            writer.println("  使用注意事项:");
            writer.println("    - 1: 真无限模式 - 所有物品和流体都视为无限资源");
            writer.println("    - 2: 输入无限模式 - 物品/流体一旦被输入立即变为无限");
            writer.println("    - 3: 阈值无限模式 - 物品/流体达到预设阈值时变为无限");
            writer.println("    - 4: 无限共鸣无限模式 - 仅根据磁盘NBT数据提供对应的无限物品或无限流体");
            writer.println();

            writer.println("goodStuff.itemThreshold");
            writer.println("  参数名称: goodStuff.itemThreshold");
            writer.println("  数据类型: 长整数");
            // The upper bound printed is the decimal form of Long.MAX_VALUE, matching the "long
            // integer" type named above.
            writer.println("  取值范围: 1-9223372036854775807");
            writer.println("  默认值: 100000");
            writer.println("  功能描述: 物品阈值，达到此值时物品变为无限");
            writer.println("  使用注意事项:");
            writer.println("    - 仅在阈值无限模式下生效");
            // The 1000x relation between item and fluid thresholds is stated here and again under
            // fluidThreshold; both places need updating together if it changes.
            writer.println("    - 流体阈值自动设置为物品阈值的1000倍");
            writer.println("    - 建议根据游戏平衡调整此值");
            writer.println();

            writer.println("goodStuff.fluidThreshold");
            writer.println("  参数名称: goodStuff.fluidThreshold");
            writer.println("  数据类型: 长整数");
            writer.println("  取值范围: 1-9223372036854775807");
            writer.println("  默认值: 100000");
            writer.println("  功能描述: 流体阈值（已弃用）");
            writer.println("  使用注意事项:");
            writer.println("    - 此设置已弃用，流体阈值自动为物品阈值的1000倍");
            writer.println("    - 仅在阈值无限模式下生效");
            writer.println("    - 建议直接调整goodStuff.itemThreshold来间接控制流体阈值");
            writer.println();

            writer.println("goodStuff.infiniteValue");
            writer.println("  参数名称: goodStuff.infiniteValue");
            writer.println("  数据类型: 字符串（表示大整数）");
            writer.println("  取值范围: 有效的 BigInteger 字符串");
            // The escaped quotes print the default wrapped in double quotes, the way a TOML string
            // would appear. The value shown is 1 followed by 30 zeros, labelled 10^30.
            writer.println("  默认值: \"100000000000000000000000000000\" (10^30)");
            writer.println("  功能描述: 无限状态下显示的最大值");
            writer.println("  使用注意事项:");
            writer.println("    - 必须是有效的 BigInteger 字符串，只能包含数字");
            writer.println("    - 过大的值可能导致显示问题");
            writer.println("    - 无效值会自动使用默认值");
            writer.println();

            writer.println("3. 吞噬盘配置");
            writer.println("---------------");
            writer.println();

            writer.println("voraciousDisk.dropChance");
            writer.println("  参数名称: voraciousDisk.dropChance");
            writer.println("  数据类型: 浮点数");
            writer.println("  取值范围: 0.0-100.0");
            writer.println("  默认值: 1.0");
            writer.println("  功能描述: 村民被击杀时，吞噬盘的掉落概率，单位为百分比");
            writer.println("  使用注意事项:");
            writer.println("    - 0.0表示不会掉落，100.0表示必定掉落");
            writer.println("    - 建议根据游戏平衡调整此值");
            writer.println();

            // Starts a sample TOML block that is printed as plain text and never parsed. Its
            // values are literals of their own and are not taken from the default lines printed
            // above.
            writer.println("3. 配置文件示例");
            writer.println("---------------");
            writer.println();

            // Lines starting with # are TOML comment syntax inside the sample, not headings of the
            // guide.
            writer.println("# GTOEX 模组配置文件");
            writer.println();

            writer.println("# 命令系统配置");
            writer.println("[commands]");
            writer.println("    enabled = true");
            writer.println();

            // The four-space indent nests the setup subtable under [commands] visually. Only the
            // setup subtable is shown in the sample.
            writer.println("    [commands.setup]");
            writer.println("        enabled = true");
            writer.println("        permissionLevel = 2");
            writer.println("        cooldown = 30");
            writer.println("        maxDistance = 5");
            writer.println("        allowSurvival = true");
            writer.println();

            writer.println("# 无限共鸣之虚空配置");
            // Keys in this table are printed with the same names as the goodStuff.* entries above,
            // without the prefix, because the table header supplies it.
            writer.println("[goodStuff]");
            writer.println("    mode = 3");
            writer.println("    itemThreshold = 100000");
            writer.println("    fluidThreshold = 100000");
            // The escaped quotes keep the sample value a quoted TOML string, consistent with the
            // string type described for this key.
            writer.println("    infiniteValue = \"100000000000000000000000000000\"");
            writer.println();

            writer.println("# 吞噬盘配置");
            writer.println("[voraciousDisk]");
            writer.println("    dropChance = 1.0");
            writer.println();

            // The FAQ entries are question and answer pairs, each followed by a blank line, in the
            // same spacing pattern as the key entries.
            writer.println("4. 常见问题");
            writer.println("-----------");
            writer.println();

            writer.println("Q: 修改配置后需要重启游戏吗？");
            writer.println("A: 是的，修改配置文件后需要重启游戏才能使更改生效。");
            writer.println();

            writer.println("Q: 配置文件损坏了怎么办？");
            writer.println("A: 删除损坏的配置文件，游戏会在下次启动时自动生成一个新的配置文件。");
            writer.println();

            writer.println("Q: 如何重置配置到默认值？");
            writer.println("A: 删除当前配置文件，游戏会在下次启动时自动生成默认配置。");
            writer.println();

            writer.println("Q: 配置文件中的注释可以删除吗？");
            writer.println("A: 可以删除，但建议保留以便参考。删除注释不会影响配置文件的功能。");
            writer.println();

            // The change log is listed newest first, one dash-prefixed line per item, with a blank
            // line between versions.
            writer.println("5. 更新日志");
            writer.println("-----------");
            writer.println();

            writer.println("版本 1.2.0");
            writer.println("- 更新文档格式为纯文本");
            writer.println("- 添加新命令 /gtoex add 和 /gtoex delete 的说明");
            writer.println("- 更新好东西盘工作模式说明");
            writer.println("- 添加吞噬盘配置项 voraciousDisk.dropChance");
            writer.println("- 修复了阈值无限模式下物品存入时数值未能瞬时改变的问题");
            writer.println("- 将流体判断数量固定设置为物品判断数量的1000倍");
            writer.println("- 从游戏配方系统中完全移除吞噬盘的合成配方");
            writer.println("- 配置吞噬盘在击杀村民单位后随机掉落，默认掉落概率1.0%");
            writer.println("- 为无限共鸣之虚空添加的物品/流体在游戏界面中明确标注为\"无限\"（红色文本）");
            writer.println("- 修复了add和delete指令的实现，支持主手无限共鸣之虚空+副手物品的操作方式");
            writer.println("- 执行add操作后自动清除玩家副手栏中的物品");
            writer.println("- 执行delete操作后不清除玩家副手栏中的物品");
            writer.println("- 吞噬盘和无限共鸣之虚空不可堆叠");
            writer.println("- 添加详细的日志记录，包括每次吞噬盘的获取信息");
            writer.println();

            writer.println("版本 1.1.0");
            writer.println("- 实现了阈值无限模式");
            writer.println("- 添加了30位小数的\"bigger level\"存储支持");
            writer.println("- 实现了删除模式功能");
            writer.println("- 优化了配置文件生成逻辑");
            writer.println();

            writer.println("版本 1.0.0");
            writer.println("- 初始版本");
            writer.println("- 实现了吞噬万籁之寂静磁盘");
            writer.println("- 实现了无限共鸣之虚空的四种工作模式");
            writer.println("- 支持配置文件自动生成");

            // Logged while still inside the try, just before the writer is closed, so it reports
            // the absolute path of the file that was opened. Because println does not throw, this
            // line runs whenever the file could be opened.
            LOGGER.info("中文说明文档生成成功: {}", docFile.getAbsolutePath());

        } catch (IOException e) {
            // Only the exception message is logged, not the stack trace. The exception is
            // swallowed, so callers get no signal that generation failed and carry on normally.
            LOGGER.error("生成中文说明文档失败: {}", e.getMessage());
        }
    }
}
