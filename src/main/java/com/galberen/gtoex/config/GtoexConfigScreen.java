/*
 * Builds a scrollable settings screen whose rows mirror Forge config values for commands, backups
 * and further feature groups, with bottom buttons to load, save, reset or leave. Each row is an
 * option object holding a pending value. Clicks, key presses and typed characters go to the
 * screen's own handlers, which find the row from the scroll offset and edit the focused option's
 * pending value directly. Rows redraw on every frame with newly built buttons and edit boxes that
 * only display the pending value. Nothing reaches the config values until saving writes every
 * pending value, validates, saves through the manager and posts a reload event.
 */
package com.galberen.gtoex.config;

import com.galberen.gtoex.Config;
import com.galberen.gtoex.GTOEXMOD;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/**
 * GTOEX配置界面
 * 提供图形化界面用于配置各项功能设置
 */
@OnlyIn(Dist.CLIENT)
public class GtoexConfigScreen extends Screen {

    /**
     * The screen returned to by the cancel button and after a successful save.
     */
    private final Screen parent;
    /**
     * Rows in display order; a row's index times ITEM_HEIGHT is its top within the scrollable
     * content, and the render, hover and click tests all rely on that.
     */
    private final List<ConfigOption> configOptions = new ArrayList<>();
    /**
     * Set by edits, per-row resets and resetToDefaults; cleared by a successful save or load.
     */
    private boolean hasChanges = false; // 跟踪是否有未保存的更改
    /**
     * Pixels the content is shifted up; the wheel and scrollbar handlers keep it within 0 to
     * totalHeight - maxHeight, e.g. 21 rows of 40 in a 155-pixel area give 0 to 685.
     */
    private int scrollOffset = 0; // 滚动偏移量
    /**
     * Height of every row; all hit-testing and scrollbar math assume rows of this uniform height.
     */
    private static final int ITEM_HEIGHT = 40;
    private static final int SCREEN_PADDING = 20;
    private static final int LEFT_WIDTH = 200;
    /**
     * Width of the toggle button or edit box at the right of each row, and of the click zone
     * tested for it.
     */
    private static final int RIGHT_WIDTH = 72; // 右侧区域宽度，用于显示输入框
    private static final int BUTTON_WIDTH = 50;
    /**
     * Shared instance, initialized in the constructor so the load, save and reset buttons can use
     * it.
     */
    private final GtoexConfigManager configManager;

    /**
     * The manager is initialized each time a screen is constructed, before any button can call it.
     */
    public GtoexConfigScreen(Screen parent) {
        super(Component.m_237113_("GTOEX 配置"));
        this.parent = parent;
        this.configManager = GtoexConfigManager.getInstance();
        this.configManager.initialize();
    }

    /**
     * Rebuilds the whole option list and the bottom buttons from the current config values, then
     * puts back the pending edits of the options it replaced.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Cleared first so that a repeated call does not append a second copy of every option.
        // The old options are kept aside so that their pending edits survive a resize.
        List<ConfigOption> previousOptions = new ArrayList<>(this.configOptions);
        this.configOptions.clear();

        // Content-relative top of the next row, advanced by ITEM_HEIGHT after every addOption, so
        // option i gets y = i * 40.
        int y = 0; // 从0开始

        // 命令配置部分
        addOption(new CategoryOption("命令配置", y));
        y += ITEM_HEIGHT;

        // 所有命令启用/禁用
        addOption(new BooleanOption("启用所有命令", "控制是否启用所有GTOEX命令",
                Config.COMMANDS_ENABLED, y));
        y += ITEM_HEIGHT;

        // /gtoex add 命令
        addOption(new BooleanOption("启用 /gtoex add 命令", "允许使用添加好东西的命令",
                Config.ADD_COMMAND_ENABLED, y));
        y += ITEM_HEIGHT;
        
        addOption(new IntOption("/gtoex add 命令权限等级", "设置使用此命令所需的权限等级", 
                "权限等级范围: 0-4，0为所有人可使用，4为仅管理员可使用", 
                Config.ADD_COMMAND_PERMISSION_LEVEL, y));
        y += ITEM_HEIGHT;

        // /gtoex delete 命令
        addOption(new BooleanOption("启用 /gtoex delete 命令", "允许使用删除好东西的命令",
                Config.DELETE_COMMAND_ENABLED, y));
        y += ITEM_HEIGHT;
        
        addOption(new IntOption("/gtoex delete 命令权限等级", "设置使用此命令所需的权限等级", 
                "权限等级范围: 0-4，0为所有人可使用，4为仅管理员可使用", 
                Config.DELETE_COMMAND_PERMISSION_LEVEL, y));
        y += ITEM_HEIGHT;

        // /gtoex backup 命令
        addOption(new BooleanOption("启用 /gtoex backup 命令", "允许使用手动备份世界的命令",
                Config.BACKUP_COMMAND_ENABLED, y));
        y += ITEM_HEIGHT;
        
        addOption(new IntOption("/gtoex backup 命令权限等级", "设置使用此命令所需的权限等级", 
                "权限等级范围: 0-4，0为所有人可使用，4为仅管理员可使用", 
                Config.BACKUP_COMMAND_PERMISSION_LEVEL, y));
        y += ITEM_HEIGHT;

        // 备份配置部分
        addOption(new CategoryOption("备份配置", y));
        y += ITEM_HEIGHT;

        // 启用备份
        addOption(new BooleanOption("启用自动备份", "控制是否启用自动世界备份功能",
                Config.BACKUP_ENABLED, y));
        y += ITEM_HEIGHT;

        // 备份间隔
        addOption(new IntOption("备份间隔(分钟)", "设置自动备份的时间间隔",
                "间隔范围: 15-1440分钟，最快15分钟一次，最慢24小时一次",
                Config.BACKUP_INTERVAL, y));
        y += ITEM_HEIGHT;

        // 备份保留数量
        addOption(new IntOption("备份保留数量", "设置要保留的备份文件数量",
                "保留数量范围: 1-100，建议设置为5-10以节省存储空间",
                Config.BACKUP_RETENTION_COUNT, y));
        y += ITEM_HEIGHT;

        // 备份目录
        addOption(new StringOption("备份目录", "设置备份文件的存储目录",
                Config.BACKUP_DIRECTORY, y));
        y += ITEM_HEIGHT;

        // 启用备份通知
        addOption(new BooleanOption("启用备份通知", "控制是否在备份前发送通知",
                Config.BACKUP_NOTIFICATION, y));
        y += ITEM_HEIGHT;

        // 无限共鸣之虚空配置部分
        addOption(new CategoryOption("无限共鸣之虚空配置", y));
        y += ITEM_HEIGHT;

        // 无限共鸣之虚空运行模式
        addOption(new IntOption(
            "无限共鸣之虚空运行模式",
            "设置无限共鸣之虚空的运行模式",
            "1=真无限模式，2=输入无限模式，3=阈值无限模式，4=无限共鸣无限模式（未完成）",
            Config.GOOD_STUFF_MODE,
            y
        ));
        y += ITEM_HEIGHT;

        // 物品阈值
        addOption(new LongOption(
            "物品阈值",
            "设置物品达到无限状态的阈值",
            "阈值范围: 1000-999999999，建议设置为100000",
            Config.GOOD_STUFF_ITEM_THRESHOLD,
            y
        ));
        y += ITEM_HEIGHT;

        // 流体阈值
        addOption(new LongOption(
            "流体阈值(已弃用)",
            "设置流体达到无限状态的阈值",
            "阈值范围: 1000-999999999，建议设置为100000",
            Config.GOOD_STUFF_FLUID_THRESHOLD,
            y
        ));
        y += ITEM_HEIGHT;

        // 无限状态最大值位数
        addOption(new IntOption(
            "无限状态最大值(位数)",
            "设置无限状态下显示的最大值的十进制位数",
            "范围: 1-100位，默认30位（即10^30）",
            Config.GOOD_STUFF_INFINITE_DIGITS,
            y
        ));
        y += ITEM_HEIGHT;

        // 吞噬盘配置部分
        addOption(new CategoryOption("吞噬盘配置", y));
        y += ITEM_HEIGHT;

        // 吞噬盘掉落概率
        addOption(new DoubleOption(
            "吞噬盘掉落概率(%)",
            "设置击杀村民时吞噬盘的掉落概率",
            "概率范围: 0.1-100.0%，建议设置为1.0-5.0%以保持游戏平衡",
            Config.VORACIOUS_DISK_DROP_CHANCE,
            y
        ));
        y += ITEM_HEIGHT;

        // Same list order on every call, so each pending edit goes back to the option at its index.
        for (int i = 0; i < previousOptions.size(); i++) {
            // Only value rows with unsaved edits are carried over; category rows and unchanged
            // rows keep the freshly read config value.
            if (previousOptions.get(i) instanceof ValueOption<?> previous && previous.hasChanges) {
                @SuppressWarnings("unchecked")
                ValueOption<Object> option = (ValueOption<Object>) this.configOptions.get(i);
                // The new option was built from configValue.get(), so this overwrites the re-read
                // value with the pending one.
                option.currentValue = previous.currentValue;
                option.hasChanges = true;
                // Keyboard editing finds its target by identity through focusedOption, so without
                // this swap typing after a rebuild would edit a discarded object.
                if (this.focusedOption == previous) {
                    this.focusedOption = option;
                }
            }
        }

        // 底部按钮
        int buttonHeight = 16;
        // The bottom 20-pixel strip sits SCREEN_PADDING above f_96544_; with f_96544_ = 240 it
        // spans 200 to 220.
        int buttonAreaTop = f_96544_ - SCREEN_PADDING - 20; // 按钮区域顶部
        // Centers the 16-pixel buttons in the 20-pixel strip: 200 + (20 - 16) / 2 = 202.
        int buttonY = buttonAreaTop + (20 - buttonHeight) / 2; // 在按钮区域内垂直居中

        int buttonWidth = 80;
        int leftButtonX = SCREEN_PADDING;
        this.m_142416_(Button.m_253074_(Component.m_237113_("加载保存配置"), btn -> this.loadSavedConfig())
            .m_252794_(leftButtonX, buttonY)
            .m_253046_(buttonWidth, buttonHeight)
            .m_253136_());

        // Placed 10 pixels right of the first button: 20 + 80 + 10 = 110.
        int saveButtonX = leftButtonX + buttonWidth + 10;
        this.m_142416_(Button.m_253074_(Component.m_237113_("保存配置"), btn -> this.saveConfig())
            .m_252794_(saveButtonX, buttonY)
            .m_253046_(buttonWidth, buttonHeight)
            .m_253136_());

        // Right-aligned: with f_96543_ = 400 the cancel button starts at 400 - 20 - 80 = 300, and
        // the defaults button 90 pixels left of it at 210.
        int rightButtonX = this.f_96543_ - SCREEN_PADDING - buttonWidth;
        // Leaves for the parent without calling saveConfig, so pending values are never written to
        // the config.
        this.m_142416_(Button.m_253074_(Component.m_237113_("取消"), btn -> this.f_96541_.m_91152_(this.parent))
            .m_252794_(rightButtonX, buttonY)
            .m_253046_(buttonWidth, buttonHeight)
            .m_253136_());

        int resetButtonX = rightButtonX - buttonWidth - 10;
        this.m_142416_(Button.m_253074_(Component.m_237113_("恢复默认配置"), btn -> this.resetToDefaults())
            .m_252794_(resetButtonX, buttonY)
            .m_253046_(buttonWidth, buttonHeight)
            .m_253136_());
    }

    /**
     * Appends to the row list and registers the row's widget only when it has one; every option
     * type shown returns null from getWidget, so rows take part only through render and the
     * screen's own input handlers.
     */
    private void addOption(ConfigOption option) {
        this.configOptions.add(option);
        if (option instanceof RenderableOption renderableOption) {
            if (renderableOption.getWidget() != null) {
                this.m_142416_(renderableOption.getWidget());
            }
        }
    }

    /**
     * Pushes every value row's pending value into its config value, changed or not, then validates
     * and saves through the manager. A failed validation only logs a warning and the save still
     * runs. On success a ModConfigEvent.Reloading with no config attached is posted on the Forge
     * event bus and the parent screen returns; on failure the screen stays open with the values
     * already set.
     */
    private void saveConfig() {
        // 收集所有值到配置项中
        for (ConfigOption option : configOptions) {
            if (option instanceof ValueOption<?> valueOption) {
                // save also clears the row's own change flag, before the manager's save result is
                // known.
                valueOption.save();
            }
        }
        
        // 使用GtoexConfigManager保存配置
        // 验证配置
        boolean isValid = configManager.validateConfig();
        if (!isValid) {
            // 验证失败时记录警告
            GTOEXMOD.LOGGER.warn("GTOEX配置验证失败，可能存在无效值");
        }
        
        boolean saveSuccess = configManager.saveConfig();
        if (saveSuccess) {
            this.hasChanges = false;
            // 触发配置重新加载事件，确保所有监听配置变化的模块都能收到通知
            ModConfigEvent.Reloading event = new ModConfigEvent.Reloading(null);
            MinecraftForge.EVENT_BUS.post(event);
            this.f_96541_.m_91152_(this.parent);
        } else {
            // 保存失败时记录错误
            GTOEXMOD.LOGGER.error("GTOEX配置保存失败");
        }
    }

    /**
     * Reloads through the manager and, only if it reports success, overwrites every row's pending
     * value with its config value, discarding unsaved edits. Any exception from the manager or a
     * row is logged and swallowed so the screen stays usable.
     */
    private void loadSavedConfig() {
        // 从文件重新加载配置并更新界面
        try {
            // 重新加载配置文件
            boolean loadSuccess = configManager.loadConfig();
            if (loadSuccess) {
                // 重新加载每个选项的值
                for (ConfigOption option : configOptions) {
                    if (option instanceof ValueOption<?> valueOption) {
                        valueOption.loadSaved();
                    }
                }
                this.hasChanges = false;
                GTOEXMOD.LOGGER.info("GTOEX配置已成功从文件加载");
            } else {
                // 如果加载失败，记录错误但不中断程序
                GTOEXMOD.LOGGER.error("从文件加载GTOEX配置失败");
            }
        } catch (Exception e) {
            // 捕获任何异常但不中断程序执行
            GTOEXMOD.LOGGER.error("从文件加载GTOEX配置时出错", e);
        }
    }

    /**
     * Asks the manager to reset, then re-reads each row from its config value so the rows show
     * whatever the manager left there. Unlike after a load, the screen-wide change flag is set
     * rather than cleared.
     */
    private void resetToDefaults() {
        // 重置到默认值
        boolean resetSuccess = configManager.resetToDefaults();
        if (resetSuccess) {
            // 重新加载每个选项的值
            for (ConfigOption option : configOptions) {
                if (option instanceof ValueOption<?> valueOption) {
                    valueOption.loadSaved();
                }
            }
            this.hasChanges = true;
            GTOEXMOD.LOGGER.info("GTOEX配置已成功重置为默认值");
        } else {
            // 如果重置失败，记录错误但不中断程序
            GTOEXMOD.LOGGER.error("重置GTOEX配置为默认值失败");
        }
    }

    /**
     * Row under the pointer, recomputed on every render call; -1 when the pointer is outside the
     * content area or below the last row.
     */
    private int hoveredOptionIndex = -1; // 当前悬停的配置项索引
    /**
     * Row that receives backspace and typed characters; set by clicking a row's input zone,
     * cleared by Escape, Enter or any other click.
     */
    private ConfigOption focusedOption = null; // 当前聚焦的配置项

    /**
     * Draws the header, the visible rows, a scrollbar and the footer, then calls the base
     * implementation last. Rows are placed from their list index and scrollOffset.
     */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);

        // 绘制顶部框和标题
        int topBoxHeight = 40;
        // Translucent black header band 40 pixels tall; the content area starts 5 pixels below it,
        // which is where the hard-coded 45 in the input handlers comes from.
        guiGraphics.m_280509_(0, 0, this.f_96543_, topBoxHeight, 0x80000000);
        
        // 绘制标题
        int titleWidth = this.f_96547_.m_92895_(this.f_96539_.getString());
        // Centered horizontally at y 20 inside the header.
        guiGraphics.m_280488_(this.f_96547_, this.f_96539_.getString(), (this.f_96543_ - titleWidth) / 2, 20, 0xFFFFFF);

        int buttonAreaTop = f_96544_ - SCREEN_PADDING - 20; // 按钮区域顶部

        // 主要内容区域（可滚动）
        int contentY = topBoxHeight + 5; // 内容区域起始Y位置
        // Example: with f_96544_ = 240, buttonAreaTop is 200 and the content area is 155 pixels
        // tall starting at y 45.
        int maxHeight = buttonAreaTop - contentY; // 内容区域高度

        // 计算悬停项
        this.hoveredOptionIndex = -1;
        if (mouseY >= contentY && mouseY <= contentY + maxHeight) {
            // Converts the pointer to content coordinates: mouseY 100 with scrollOffset 30 gives
            // 85, which falls in row 2 (80 to 119).
            int mouseYInContent = mouseY - contentY + scrollOffset;
            int currentY = 0;
            for (int i = 0; i < configOptions.size(); i++) {
                ConfigOption option = configOptions.get(i);
                int optionHeight = ITEM_HEIGHT;
                if (mouseYInContent >= currentY && mouseYInContent < currentY + optionHeight) {
                    this.hoveredOptionIndex = i;
                    break;
                }
                currentY += optionHeight;
            }
        }

        // 渲染配置选项
        int currentY = 0;
        // Rows only partly inside the area are skipped entirely rather than clipped: with
        // scrollOffset 30, row 0 (top 15) is hidden and row 1 (top 55) is the first drawn.
        for (int i = 0; i < this.configOptions.size(); i++) {
            ConfigOption option = this.configOptions.get(i);
            int optionHeight = ITEM_HEIGHT;

            // 实际渲染位置
            int optionY = contentY + currentY - scrollOffset;

            // 只渲染可视区域内的项目
            if (optionY >= contentY && optionY + optionHeight <= contentY + maxHeight) {
                // 绘制选项背景
                if (i == this.hoveredOptionIndex) {
                    // The highlight stops at f_96543_ - 35, clear of the scrollbar column from
                    // f_96543_ - 15 to f_96543_ - 10.
                    guiGraphics.m_280509_(SCREEN_PADDING, optionY, this.f_96543_ - SCREEN_PADDING - 15, optionY + optionHeight, 0x40FFFFFF);
                }

                // 渲染选项内容
                if (option instanceof RenderableOption renderableOption) {
                    // Content is placed at x = SCREEN_PADDING and the row's on-screen top; each
                    // option type lays itself out from these two values.
                    renderableOption.render(guiGraphics, mouseX, mouseY, partialTick, SCREEN_PADDING, optionY);
                }
            }

            currentY += optionHeight;
        }

        // 绘制滚动条
        int totalHeight = this.configOptions.size() * ITEM_HEIGHT;
        if (totalHeight > maxHeight) {
            // Thumb height scales with the visible fraction but never drops below 20: 155 * 155 /
            // 840 = 28 for the 21 rows here.
            int scrollBarHeight = Math.max(20, maxHeight * maxHeight / totalHeight);
            // Maps scrollOffset from 0..(totalHeight - maxHeight) onto the track: at offset 685
            // the thumb top is 45 + 685 * 127 / 685 = 172, so its bottom meets the track end at
            // 200.
            int scrollBarY = contentY + (scrollOffset * (maxHeight - scrollBarHeight) / (totalHeight - maxHeight));
            guiGraphics.m_280509_(this.f_96543_ - 15, contentY, this.f_96543_ - 10, contentY + maxHeight, 0x80808080);
            guiGraphics.m_280509_(this.f_96543_ - 15, scrollBarY, this.f_96543_ - 10, scrollBarY + scrollBarHeight, 0xFF808080);
        }

        // 绘制底部面板背景
        guiGraphics.m_280509_(0, buttonAreaTop, this.f_96543_, f_96544_, 0x80000000);

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Scrolls by 30 pixels per unit of delta when the content is taller than the area; a positive
     * delta lowers the offset, showing earlier rows. Otherwise the event goes to the base screen.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // 处理鼠标滚轮事件进行滚动
        int buttonAreaTop = f_96544_ - SCREEN_PADDING - 20; // 按钮区域顶部

        // 内容区域参数
        int contentY = 45; // 内容区域起始Y位置
        int maxHeight = buttonAreaTop - contentY; // 内容区域高度

        int totalHeight = this.configOptions.size() * ITEM_HEIGHT;
        
        if (totalHeight > maxHeight) {
            int scrollAmount = (int)(delta * 30);
            // Clamped at both ends: offset 20 with delta 1 becomes max(0, -10) = 0.
            scrollOffset = Math.max(0, Math.min(totalHeight - maxHeight, scrollOffset - scrollAmount));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Hit-tests first the scrollbar column, then the row under the pointer and its reset or
     * right-hand zone. A click that lands on none of these clears focus and is passed to the base
     * screen; the bottom buttons start 2 pixels below the content area, so their clicks always
     * take that path.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // 处理鼠标点击事件
        int buttonAreaTop = f_96544_ - SCREEN_PADDING - 20; // 按钮区域顶部

        // 内容区域参数
        int contentY = 45; // 内容区域起始Y位置
        int maxHeight = buttonAreaTop - contentY; // 内容区域高度

        int totalHeight = this.configOptions.size() * ITEM_HEIGHT;
        
        // 检查是否点击了滚动条
        if (totalHeight > maxHeight) {
            if (mouseX >= this.f_96543_ - 15 && mouseX <= this.f_96543_ - 10 &&
                mouseY >= contentY && mouseY <= contentY + maxHeight) {
                // 点击滚动条，更新滚动位置
                int scrollBarHeight = Math.max(20, maxHeight * maxHeight / totalHeight);
                // Jumps the offset in proportion to where the track was clicked: with the earlier
                // numbers, mouseY 108 gives 63 * 685 / 127 = 339 after truncation, then clamped to
                // 0..685.
                this.scrollOffset = (int)((mouseY - contentY) * (totalHeight - maxHeight) / (maxHeight - scrollBarHeight));
                this.scrollOffset = Math.max(0, Math.min(totalHeight - maxHeight, this.scrollOffset));
                return true;
            }
        }
        
        // 处理列表项点击
        if (mouseY >= contentY && mouseY <= contentY + maxHeight) {
            // Content coordinate of the click, found the same way as the hover row in render.
            int mouseYInContent = (int)mouseY - contentY + scrollOffset;
            int currentY = 0;
            for (ConfigOption option : this.configOptions) {
                int optionHeight = ITEM_HEIGHT;
                if (mouseYInContent >= currentY && mouseYInContent < currentY + optionHeight) {
                    // 选中了这个选项
                    int optionY = contentY + currentY - scrollOffset;

                    // 只处理可视区域内的点击 (the rows drawn: wholly inside the content area)
                    if (optionY >= contentY && optionY + optionHeight <= contentY + maxHeight) {
                        // 检查是否点击了组件（按钮或编辑框）
                        int rightX = this.f_96543_ - SCREEN_PADDING - RIGHT_WIDTH - 20;
                        // Matches the rows' drawing code: with f_96543_ = 400 the right zone spans
                        // x 288 to 360 and the reset zone 208 to 278, both 20 tall starting 10
                        // below the row top.
                        int componentY = optionY + 10; // 与渲染位置一致
                        
                        // 检查是否点击了默认按钮
                        int resetButtonX = rightX - 80;
                        int resetButtonY = componentY;
                        int resetButtonWidth = 70;
                        int resetButtonHeight = 20;
                        
                        if (mouseX >= resetButtonX && mouseX <= resetButtonX + resetButtonWidth &&
                            mouseY >= resetButtonY && mouseY <= resetButtonY + resetButtonHeight) {
                            // 点击了恢复默认按钮，重置为默认值
                            if (option instanceof ValueOption<?> valueOption) {
                                // Resets only this row's pending value to the spec default;
                                // nothing is written to the config until saving.
                                valueOption.resetToDefault();
                                this.focusedOption = null; // 点击按钮时取消之前的聚焦
                                return true;
                            }
                        } else if (mouseX >= rightX && mouseX <= rightX + RIGHT_WIDTH &&
                            mouseY >= componentY && mouseY <= componentY + 20) { // 按钮高度为20
                            // Boolean rows toggle at once; text and number rows only take focus,
                            // and the key and character handlers then edit them.
                            if (option instanceof BooleanOption boolOption) {
                                // 切换开关状态
                                // Flipped here and not in the drawn button, because the drawn
                                // button never receives clicks.
                                boolOption.currentValue = !boolOption.currentValue;
                                boolOption.hasChanges = true;
                                this.hasChanges = true; // 设置总的修改标志
                                this.focusedOption = null; // 点击开关时取消之前的聚焦
                                return true;
                            } else if (option instanceof IntOption || option instanceof LongOption || 
                                      option instanceof DoubleOption || option instanceof StringOption) {
                                // 点击输入框，聚焦该选项以接收键盘输入
                                this.focusedOption = option;
                                return true;
                            }
                        }
                    }
                    // A matched row ends the search even when the click missed its zones or the
                    // row was only partly visible; control then falls through to clearing focus.
                    break; // 找到点击的选项后跳出循环
                }
                currentY += optionHeight;
            }
        }
        
        // 如果没有点击到任何组件，则取消之前的聚焦
        this.focusedOption = null;
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * While an option is focused, Escape and Enter end editing and consume the key, so Escape does
     * not reach the base screen; backspace removes the last character of the pending value. Other
     * keys, and every key when nothing is focused, go to the base screen.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // 处理键盘输入以支持已聚焦的配置项
        if (this.focusedOption != null) {
            // 首先检查是否按下了ESC键，如果是则取消聚焦
            if (keyCode == 256) { // GLFW_KEY_ESCAPE
                this.focusedOption = null;
                return true;
            }
            
            // 处理回车键，结束编辑（失去焦点）
            if (keyCode == 257 || keyCode == 335) { // GLFW_KEY_ENTER or GLFW_KEY_KP_ENTER
                this.focusedOption = null;
                return true;
            }
            
            // 处理删除键
            if (keyCode == 259) { // GLFW_KEY_BACKSPACE
                if (this.focusedOption instanceof IntOption intOption) {
                    String currentValueStr = intOption.currentValue.toString();
                    if (currentValueStr.length() > 1) {
                        // Drops the last decimal digit: 123 becomes 12; a single-digit value
                        // becomes 0, so repeated backspaces stop at 0 rather than an empty field.
                        intOption.currentValue = Integer.parseInt(
                            currentValueStr.substring(0, currentValueStr.length() - 1));
                    } else {
                        intOption.currentValue = 0;
                    }
                    intOption.hasChanges = true;
                    this.hasChanges = true;
                    return true;
                } else if (this.focusedOption instanceof LongOption longOption) {
                    String currentValueStr = longOption.currentValue.toString();
                    if (currentValueStr.length() > 1) {
                        // Same digit removal with long values: 100000 becomes 10000.
                        longOption.currentValue = Long.parseLong(
                            currentValueStr.substring(0, currentValueStr.length() - 1));
                    } else {
                        longOption.currentValue = 0L;
                    }
                    longOption.hasChanges = true;
                    this.hasChanges = true;
                    return true;
                } else if (this.focusedOption instanceof DoubleOption doubleOption) {
                    // A trailing ".0" is dropped first, so 1.0 becomes 0.0 and 12.0 becomes 1.0.
                    String currentValueStr = doubleOption.currentValue.toString().replaceAll("\\.0$", "");
                    if (currentValueStr.length() > 1) {
                        // For example 12.5 prints as "12.5", loses the 5, and "12." parses as
                        // 12.0.
                        doubleOption.currentValue = Double.parseDouble(
                            currentValueStr.substring(0, currentValueStr.length() - 1));
                    } else {
                        doubleOption.currentValue = 0.0;
                    }
                    doubleOption.hasChanges = true;
                    this.hasChanges = true;
                    return true;
                } else if (this.focusedOption instanceof StringOption stringOption) {
                    // An empty string is left alone and not marked as changed, but the key is
                    // still consumed.
                    if (stringOption.currentValue.length() > 0) {
                        stringOption.currentValue = stringOption.currentValue.substring(0, stringOption.currentValue.length() - 1);
                        stringOption.hasChanges = true;
                        this.hasChanges = true;
                    }
                    return true;
                }
            }
        }
        
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Appends typed characters to the focused option's pending value. Number rows accept only
     * digits, plus a dot for doubles, and consume them even when the result cannot be parsed;
     * other characters fall through to the base screen. Text rows accept any character.
     */
    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // 处理字符输入以支持已聚焦的配置项
        if (this.focusedOption != null) {
            if (this.focusedOption instanceof IntOption intOption) {
                String currentValueStr = intOption.currentValue.toString();
                if (Character.isDigit(codePoint)) {
                    try {
                        // Digits are appended to the decimal text: 12 then '3' gives 123, and 0
                        // then '5' parses "05" as 5. A result above Integer.MAX_VALUE throws and
                        // leaves the value as it was.
                        intOption.currentValue = Integer.parseInt(currentValueStr + codePoint);
                        intOption.hasChanges = true;
                        this.hasChanges = true;
                    } catch (NumberFormatException e) {
                        // 超出范围时保持原值不变
                    }
                    return true;
                }
            } else if (this.focusedOption instanceof LongOption longOption) {
                String currentValueStr = longOption.currentValue.toString();
                if (Character.isDigit(codePoint)) {
                    try {
                        // Same scheme with long limits, so 999999999 then '9' gives 9999999999.
                        longOption.currentValue = Long.parseLong(currentValueStr + codePoint);
                        longOption.hasChanges = true;
                        this.hasChanges = true;
                    } catch (NumberFormatException e) {
                        // 超出范围时保持原值不变
                    }
                    return true;
                }
            } else if (this.focusedOption instanceof DoubleOption doubleOption) {
                // Locale.ROOT keeps a dot as separator. The value is first rounded to one decimal,
                // so a typed digit always lands after it: 2.5 then '3' gives 2.53, and the next
                // digit starts again from "2.5". A typed dot yields text like "2.5.", which fails
                // to parse and is ignored.
                String currentValueStr = String.format(Locale.ROOT, "%.1f", doubleOption.currentValue);
                if (Character.isDigit(codePoint) || codePoint == '.') {
                    try {
                        doubleOption.currentValue = Double.parseDouble(currentValueStr + codePoint);
                        doubleOption.hasChanges = true;
                        this.hasChanges = true;
                    } catch (NumberFormatException e) {
                        // 无效数字时保持原值不变
                    }
                    return true;
                }
            } else if (this.focusedOption instanceof StringOption stringOption) {
                stringOption.currentValue += codePoint;
                stringOption.hasChanges = true;
                this.hasChanges = true;
                return true;
            }
        }
        
        return super.m_5534_(codePoint, modifiers);
    }

    // ========== 配置选项类 ==========

    private static class ConfigOption {
        protected final String name;
        /**
         * Content-relative row top given at construction; equals index * ITEM_HEIGHT because rows
         * are added in order.
         */
        protected final int y;

        public ConfigOption(String name, int y) {
            this.name = name;
            this.y = y;
        }
    }

    /**
     * Base for rows that draw themselves at a position the screen supplies and forward input,
     * focus and narration to an optional widget. With no widget, each forwarding method returns
     * false or NarrationPriority.NONE, or does nothing.
     */
    private static abstract class RenderableOption extends ConfigOption implements Renderable, GuiEventListener, NarratableEntry {
        public RenderableOption(String name, int y) {
            super(name, y);
        }

        /**
         * May return null; addOption registers the widget only when it is not null.
         */
        public abstract AbstractWidget getWidget();

        /**
         * x and y are the screen coordinates of the row's top-left corner, already adjusted for
         * scrolling.
         */
        public abstract void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick, int x, int y);

        @Override
        public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            // 实际绘制由带坐标参数的render方法完成
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            AbstractWidget widget = getWidget();
            return widget != null && widget.m_6375_(mouseX, mouseY, button);
        }

        @Override
        public boolean m_6348_(double mouseX, double mouseY, int button) {
            AbstractWidget widget = getWidget();
            return widget != null && widget.m_6348_(mouseX, mouseY, button);
        }

        @Override
        public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
            AbstractWidget widget = getWidget();
            return widget != null && widget.m_7979_(mouseX, mouseY, button, dragX, dragY);
        }

        @Override
        public boolean m_6050_(double mouseX, double mouseY, double delta) {
            AbstractWidget widget = getWidget();
            return widget != null && widget.m_6050_(mouseX, mouseY, delta);
        }

        @Override
        public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
            AbstractWidget widget = getWidget();
            return widget != null && widget.m_7933_(keyCode, scanCode, modifiers);
        }

        @Override
        public boolean m_7920_(int keyCode, int scanCode, int modifiers) {
            AbstractWidget widget = getWidget();
            return widget != null && widget.m_7920_(keyCode, scanCode, modifiers);
        }

        @Override
        public boolean m_5534_(char codePoint, int modifiers) {
            AbstractWidget widget = getWidget();
            return widget != null && widget.m_5534_(codePoint, modifiers);
        }

        @Override
        public void m_93692_(boolean focused) {
            AbstractWidget widget = getWidget();
            if (widget != null) {
                widget.m_93692_(focused);
            }
        }

        @Override
        public boolean m_93696_() {
            AbstractWidget widget = getWidget();
            return widget != null && widget.m_93696_();
        }

        @Override
        public NarratableEntry.NarrationPriority m_142684_() {
            AbstractWidget widget = getWidget();
            return widget != null ? widget.m_142684_() : NarratableEntry.NarrationPriority.NONE;
        }

        @Override
        public void m_142291_(NarrationElementOutput narrationElementOutput) {
            AbstractWidget widget = getWidget();
            if (widget != null) {
                widget.m_142291_(narrationElementOutput);
            }
        }
    }

    /**
     * Row bound to one ForgeConfigSpec value. currentValue is the pending edit, read from the spec
     * when the row is built and written back only by save; hasChanges marks a pending edit and
     * drives the carry-over when rows are rebuilt. Non-static so resets can raise the screen-wide
     * change flag.
     */
    private abstract class ValueOption<T> extends RenderableOption {
        protected final ForgeConfigSpec.ConfigValue<T> configValue;
        protected T currentValue;
        protected boolean hasChanges = false;
        protected final String description;
        /**
         * Optional third text line; when empty, the number rows skip drawing it.
         */
        protected String detailDescription = "";

        public ValueOption(String name, String description, ForgeConfigSpec.ConfigValue<T> configValue, int y) {
            super(name, y);
            this.description = description;
            this.configValue = configValue;
            // Read at construction, so each rebuild starts from the config's current state.
            this.currentValue = configValue.get();
        }

        public ValueOption(String name, String description, String detailDescription, ForgeConfigSpec.ConfigValue<T> configValue, int y) {
            super(name, y);
            this.description = description;
            this.detailDescription = detailDescription;
            this.configValue = configValue;
            this.currentValue = configValue.get();
        }

        public void save() {
            // Called for every value row by saveConfig, before the manager saves.
            this.configValue.set(currentValue);
            this.hasChanges = false;
        }

        public void resetToDefault() {
            // Takes the spec's declared default, not the last saved value.
            this.currentValue = configValue.getDefault();
            updateWidget();
            this.hasChanges = true; // 标记需要保存
            GtoexConfigScreen.this.hasChanges = true; // 设置总的修改标志
        }

        public void loadSaved() {
            // Discards any pending edit.
            this.currentValue = configValue.get();
            updateWidget();
            this.hasChanges = false;
        }

        /**
         * Every option type shown leaves this empty, because its controls are rebuilt from
         * currentValue on each frame.
         */
        protected abstract void updateWidget();
    }

    /**
     * Section header row with no control and no stored value.
     */
    private class CategoryOption extends RenderableOption {
        public CategoryOption(String name, int y) {
            super(name, y);
        }

        @Override
        public AbstractWidget getWidget() {
            return null;
        }

        @Override
        public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick, int x, int y) {
            // 计算文本宽度并居中显示（9为字体行高）
            int textWidth = GtoexConfigScreen.this.f_96547_.m_92895_(name);
            // Centers the label across the row span, which is the screen width minus both paddings
            // and the 15-pixel scrollbar margin, offset from x.
            int centerX = x + ((GtoexConfigScreen.this.f_96543_ - SCREEN_PADDING * 2 - 15 - textWidth) / 2);
            // 40 - 9 = 31, halved to 15, so the text sits 15 pixels below the row top.
            int centerY = y + (ITEM_HEIGHT - 9) / 2;
            guiGraphics.m_280488_(GtoexConfigScreen.this.f_96547_, name, centerX, centerY, 0xFFFF00); // 黄色分类标题
        }

        protected void updateWidget() {
            // 分类选项不需要更新小部件
        }
    }

    /**
     * Yes/no row; its pending value is flipped by the screen's click handler.
     */
    private class BooleanOption extends ValueOption<Boolean> {
        public BooleanOption(String name, String description, ForgeConfigSpec.BooleanValue configValue, int y) {
            super(name, description, configValue, y);
        }

        @Override
        public AbstractWidget getWidget() {
            return null; // 不直接返回小部件，在render中动态创建
        }

        @Override
        public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick, int x, int y) {
            // 绘制标题（垂直居中，9为字体行高）
            int nameY = y + (ITEM_HEIGHT - 9 * 2) / 2;
            guiGraphics.m_280488_(GtoexConfigScreen.this.f_96547_, name, x, nameY, 0xFFFFFF);
            guiGraphics.m_280488_(GtoexConfigScreen.this.f_96547_, description, x, nameY + 12, 0x808080);

            // 在右侧绘制开关按钮
            int rightX = GtoexConfigScreen.this.f_96543_ - SCREEN_PADDING - RIGHT_WIDTH - 20;
            int buttonY = y + 10; // 与EditBox对齐
            // A new button is built on each frame, so its label always reflects the pending value.
            Button toggleButton = Button.m_253074_(Component.m_237113_(currentValue ? "是" : "否"), btn -> {
                currentValue = !currentValue;
                hasChanges = true;
                GtoexConfigScreen.this.hasChanges = true; // 设置总的修改标志
            }).m_252794_(rightX, buttonY)
              .m_253046_(RIGHT_WIDTH, 20)
              .m_253136_();
            // 直接渲染按钮
            toggleButton.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
            
            // 添加"默认"按钮
            int resetButtonX = rightX - 80;
            // Placed 80 pixels left of the toggle and 70 wide, leaving a 10-pixel gap; the
            // screen's click handler tests the same rectangle.
            Button resetButton = Button.m_253074_(Component.m_237113_("默认"), btn -> {
                resetToDefault();
            }).m_252794_(resetButtonX, buttonY)
              .m_253046_(70, 20)
              .m_253136_();
            resetButton.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        }

        @Override
        protected void updateWidget() {
            // 对于布尔选项，不需要更新独立的widget，因为它被绘制在render方法中
        }
    }

    /**
     * Integer row; while focused its value is edited through the screen's key and character
     * handlers.
     */
    private class IntOption extends ValueOption<Integer> {
        public IntOption(String name, String description, ForgeConfigSpec.IntValue configValue, int y) {
            super(name, description, configValue, y);
        }

        public IntOption(String name, String description, String detailDescription, ForgeConfigSpec.IntValue configValue, int y) {
            super(name, description, detailDescription, configValue, y);
        }

        @Override
        public AbstractWidget getWidget() {
            return null;
        }

        @Override
        public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick, int x, int y) {
            // 在描述下方显示详细说明（9为字体行高）
            int nameY = y + (ITEM_HEIGHT - 9 * 3) / 2;
            guiGraphics.m_280488_(GtoexConfigScreen.this.f_96547_, name, x, nameY, 0xFFFFFF);
            guiGraphics.m_280488_(GtoexConfigScreen.this.f_96547_, description, x, nameY + 12, 0x808080);
            // 显示详细描述（如果有）
            if (!detailDescription.isEmpty()) {
                guiGraphics.m_280488_(GtoexConfigScreen.this.f_96547_, detailDescription, x, nameY + 24, 0x606060);
            }

            // 在右侧绘制数字输入框
            int rightX = GtoexConfigScreen.this.f_96543_ - SCREEN_PADDING - RIGHT_WIDTH - 20;
            int editBoxY = y + 10; // 与按钮对齐
            // A new box on each frame, filled from currentValue, so it always shows the pending
            // value and keeps no text of its own between frames.
            EditBox editBox = new EditBox(
                GtoexConfigScreen.this.f_96547_, 
                rightX, 
                editBoxY, 
                RIGHT_WIDTH, 
                20,
                Component.m_237113_(name)
            );
            editBox.m_94144_(currentValue.toString());
            editBox.m_94151_(text -> {
                try {
                    currentValue = Integer.parseInt(text);
                    hasChanges = true;
                    GtoexConfigScreen.this.hasChanges = true; // 设置总的修改标志
                } catch (NumberFormatException e) {
                    // 保持原值不变
                }
            });
            
            // 如果当前选项被聚焦，则让EditBox获得焦点
            if (GtoexConfigScreen.this.focusedOption == this) {
                // Only marks this per-frame box as focused before drawing; typing still goes
                // through the screen's handlers.
                editBox.m_93692_(true);
            }
            
            // 渲染输入框
            editBox.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
            
            // 添加"默认"按钮
            int resetButtonX = rightX - 80;
            Button resetButton = Button.m_253074_(Component.m_237113_("默认"), btn -> {
                resetToDefault();
            }).m_252794_(resetButtonX, editBoxY)
              .m_253046_(70, 20)
              .m_253136_();
            // 直接渲染按钮
            resetButton.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        }

        @Override
        protected void updateWidget() {
            // 对于整数选项，不需要更新独立的widget，因为它被绘制在render方法中
        }
    }

    /**
     * Long row used for the thresholds; same layout and editing path as IntOption.
     */
    private class LongOption extends ValueOption<Long> {
        public LongOption(String name, String description, ForgeConfigSpec.LongValue configValue, int y) {
            super(name, description, configValue, y);
        }

        public LongOption(String name, String description, String detailDescription, ForgeConfigSpec.LongValue configValue, int y) {
            super(name, description, detailDescription, configValue, y);
        }

        @Override
        public AbstractWidget getWidget() {
            return null;
        }

        @Override
        public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick, int x, int y) {
            // 在描述下方显示详细说明（9为字体行高）
            int nameY = y + (ITEM_HEIGHT - 9 * 3) / 2;
            guiGraphics.m_280488_(GtoexConfigScreen.this.f_96547_, name, x, nameY, 0xFFFFFF);
            guiGraphics.m_280488_(GtoexConfigScreen.this.f_96547_, description, x, nameY + 12, 0x808080);
            // 显示详细描述（如果有）
            if (!detailDescription.isEmpty()) {
                guiGraphics.m_280488_(GtoexConfigScreen.this.f_96547_, detailDescription, x, nameY + 24, 0x606060);
            }

            // 在右侧绘制数字输入框
            int rightX = GtoexConfigScreen.this.f_96543_ - SCREEN_PADDING - RIGHT_WIDTH - 20;
            int editBoxY = y + 10; // 与按钮对齐
            EditBox editBox = new EditBox(
                GtoexConfigScreen.this.f_96547_, 
                rightX, 
                editBoxY, 
                RIGHT_WIDTH, 
                20,
                Component.m_237113_(name)
            );
            // Shows every decimal digit of the pending value.
            editBox.m_94144_(currentValue.toString());
            editBox.m_94151_(text -> {
                try {
                    currentValue = Long.parseLong(text);
                    hasChanges = true;
                    GtoexConfigScreen.this.hasChanges = true; // 设置总的修改标志
                } catch (NumberFormatException e) {
                    // 保持原值不变
                }
            });
            
            // 如果当前选项被聚焦，则让EditBox获得焦点
            if (GtoexConfigScreen.this.focusedOption == this) {
                editBox.m_93692_(true);
            }
            
            // 渲染输入框
            editBox.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
            
            // 添加"默认"按钮
            int resetButtonX = rightX - 80;
            Button resetButton = Button.m_253074_(Component.m_237113_("默认"), btn -> {
                resetToDefault();
            }).m_252794_(resetButtonX, editBoxY)
              .m_253046_(70, 20)
              .m_253136_();
            // 直接渲染按钮
            resetButton.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        }

        @Override
        protected void updateWidget() {
            // 对于长整型选项，不需要更新独立的widget，因为它被绘制在render方法中
        }
    }

    /**
     * Decimal row; same three-line layout as IntOption.
     */
    private class DoubleOption extends ValueOption<Double> {
        public DoubleOption(String name, String description, ForgeConfigSpec.DoubleValue configValue, int y) {
            super(name, description, configValue, y);
        }

        public DoubleOption(String name, String description, String detailDescription, ForgeConfigSpec.DoubleValue configValue, int y) {
            super(name, description, detailDescription, configValue, y);
        }

        @Override
        public AbstractWidget getWidget() {
            return null;
        }

        @Override
        public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick, int x, int y) {
            // 在描述下方显示详细说明（9为字体行高）
            int nameY = y + (ITEM_HEIGHT - 9 * 3) / 2;
            guiGraphics.m_280488_(GtoexConfigScreen.this.f_96547_, name, x, nameY, 0xFFFFFF);
            guiGraphics.m_280488_(GtoexConfigScreen.this.f_96547_, description, x, nameY + 12, 0x808080);
            // 显示详细描述（如果有）
            if (!detailDescription.isEmpty()) {
                guiGraphics.m_280488_(GtoexConfigScreen.this.f_96547_, detailDescription, x, nameY + 24, 0x606060);
            }

            // 在右侧绘制数字输入框
            int rightX = GtoexConfigScreen.this.f_96543_ - SCREEN_PADDING - RIGHT_WIDTH - 20;
            int editBoxY = y + 10; // 与按钮对齐
            EditBox editBox = new EditBox(
                GtoexConfigScreen.this.f_96547_, 
                rightX, 
                editBoxY, 
                RIGHT_WIDTH, 
                20, // 高度与按钮保持一致
                Component.m_237113_(name)
            );
            // Shows one decimal place, e.g. 2.53 appears as "2.5", while the pending value keeps
            // full precision.
            editBox.m_94144_(String.format("%.1f", currentValue));
            editBox.m_94151_(text -> {
                try {
                    currentValue = Double.parseDouble(text);
                    hasChanges = true;
                    GtoexConfigScreen.this.hasChanges = true; // 设置总的修改标志
                } catch (NumberFormatException e) {
                    // 保持原值不变
                }
            });
            
            // 如果当前选项被聚焦，则让EditBox获得焦点
            if (GtoexConfigScreen.this.focusedOption == this) {
                editBox.m_93692_(true);
            }
            
            // 渲染输入框
            editBox.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
            
            // 添加"默认"按钮
            int resetButtonX = rightX - 80;
            Button resetButton = Button.m_253074_(Component.m_237113_("默认"), btn -> {
                resetToDefault();
            }).m_252794_(resetButtonX, editBoxY)
              .m_253046_(70, 20)
              .m_253136_();
            // 直接渲染按钮
            resetButton.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        }

        @Override
        protected void updateWidget() {
            // 对于双精度选项，不需要更新独立的widget，因为它被绘制在render方法中
        }
    }

    /**
     * Text row; typing appends any character and backspace removes the last one.
     */
    private class StringOption extends ValueOption<String> {
        public StringOption(String name, String description, ForgeConfigSpec.ConfigValue<String> configValue, int y) {
            super(name, description, configValue, y);
        }

        @Override
        public AbstractWidget getWidget() {
            return null;
        }

        @Override
        public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick, int x, int y) {
            // 绘制名称和描述（9为字体行高）
            int nameY = y + (ITEM_HEIGHT - 9 * 2) / 2;
            guiGraphics.m_280488_(GtoexConfigScreen.this.f_96547_, name, x, nameY, 0xFFFFFF);
            guiGraphics.m_280488_(GtoexConfigScreen.this.f_96547_, description, x, nameY + 12, 0x808080);

            // 在右侧绘制文本输入框
            int rightX = GtoexConfigScreen.this.f_96543_ - SCREEN_PADDING - RIGHT_WIDTH - 20;
            int editBoxY = y + 10; // 与按钮对齐
            EditBox editBox = new EditBox(
                GtoexConfigScreen.this.f_96547_, 
                rightX, 
                editBoxY, 
                RIGHT_WIDTH, 
                20, // 高度与按钮保持一致
                Component.m_237113_(name)
            );
            // The whole pending string is set into the box on each frame; the box is RIGHT_WIDTH
            // wide.
            editBox.m_94144_(currentValue);
            editBox.m_94151_(text -> {
                currentValue = text;
                hasChanges = true;
                GtoexConfigScreen.this.hasChanges = true; // 设置总的修改标志
            });
            
            // 如果当前选项被聚焦，则让EditBox获得焦点
            if (GtoexConfigScreen.this.focusedOption == this) {
                editBox.m_93692_(true);
            }
            
            // 渲染输入框
            editBox.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
            
            // 添加"默认"按钮
            int resetButtonX = rightX - 80;
            Button resetButton = Button.m_253074_(Component.m_237113_("默认"), btn -> {
                resetToDefault();
            }).m_252794_(resetButtonX, editBoxY)
              .m_253046_(70, 20)
              .m_253136_();
            // 直接渲染按钮
            resetButton.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        }

        @Override
        protected void updateWidget() {
            // 对于字符串选项，不需要更新独立的widget，因为它被绘制在render方法中
        }
    }
}
