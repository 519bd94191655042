/*
 * Registers the /gtoex command tree and implements its four actions on disk items held by the
 * executing player. The add and delete handlers take a GOOD_STUFF disk from mainHandItem and a
 * fluid container or item from offHandItem. They wrap the disk in GtoexCountedCellData, change the
 * entry in both the cell data and GtoexGoodStuffTags, then persist. The move handler pours the
 * counted contents of an INFINITE disk in offHandItem into the GOOD_STUFF disk, and backup hands
 * off to GtoexBackupManager. Each handler reads Config fresh on every call and returns 1 on
 * success or 0 after sending an error, except backup, which returns 1 either way.
 */
package com.galberen.gtoex.command;

import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;

import com.galberen.gtoex.Config;
import com.galberen.gtoex.ae2.GtoexCountedCellData;
import com.galberen.gtoex.ae2.GtoexDiskItem;
import com.galberen.gtoex.ae2.GtoexDiskType;
import com.galberen.gtoex.ae2.GtoexGoodStuffTags;
import com.galberen.gtoex.backup.GtoexBackupManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.FluidUtil;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.IFluidHandlerItem;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GtoexGoodStuffCommand {
    private static final Logger LOGGER = LoggerFactory.getLogger(GtoexGoodStuffCommand.class);

    /**
     * Holds only static handlers, so it is never instantiated.
     */
    private GtoexGoodStuffCommand() {
    }

    /**
     * Each requires predicate checks Config on every evaluation, so toggling the flags changes who
     * can see and run a subcommand without re-registering. The move subcommand is gated by the add
     * flags and permission level, so disabling add also hides move.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("gtoex")
                .then(Commands.m_82127_("add")
                        .requires(source -> Config.commandsEnabled && Config.addCommandEnabled && source.m_6761_(Config.addCommandPermissionLevel))
                        .executes(GtoexGoodStuffCommand::addGoodStuff))
                .then(Commands.m_82127_("delete")
                        .requires(source -> Config.commandsEnabled && Config.deleteCommandEnabled && source.m_6761_(Config.deleteCommandPermissionLevel))
                        .executes(GtoexGoodStuffCommand::deleteGoodStuff))
                .then(Commands.m_82127_("move")
                        .requires(source -> Config.commandsEnabled && Config.addCommandEnabled && source.m_6761_(Config.addCommandPermissionLevel))
                        .executes(GtoexGoodStuffCommand::moveGoodStuff))
                .then(Commands.m_82127_("backup")
                        .requires(source -> Config.commandsEnabled && Config.backupCommandEnabled && source.m_6761_(Config.backupCommandPermissionLevel))
                        .executes(GtoexGoodStuffCommand::backupWorld))
        );
    }

    /**
     * Checks run in a fixed order: mode, then the main-hand disk, then a non-empty off-hand. Only
     * after all three pass is the off-hand tried first as a fluid container and then as a plain
     * item. Whichever path succeeds records the entry as an exclusive add, which is the mark
     * deleteGoodStuff later requires.
     */
    private static int addGoodStuff(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.m_81375_();
        ItemStack mainHandItem = player.m_21205_();
        ItemStack offHandItem = player.m_21206_();
        // Mode 1 is refused by add, delete and move alike; modes 2 to 4 differ here only in the
        // wording of the feedback and log.
        int mode = Config.goodStuffMode;

        if (mode == 1) {
            source.m_81352_(Component.m_237113_("真无限模式下无法使用此命令！"));
            LOGGER.info("玩家 {} 尝试在真无限模式下使用 /gtoex add 命令，操作被拒绝", player.m_7755_().getString());
            return 0;
        }

        // The pattern variable mainDisk is only bound when the instanceof test passes, so the type
        // check after it is reached only for a GtoexDiskItem.
        if (mainHandItem.m_41619_() || !(mainHandItem.m_41720_() instanceof GtoexDiskItem mainDisk) || mainDisk.getType() != GtoexDiskType.GOOD_STUFF) {
            source.m_81352_(Component.m_237113_("请主手持无限共鸣之虚空来执行此命令！"));
            LOGGER.warn("玩家 {} 尝试在主手非无限共鸣之虚空时使用 /gtoex add 命令", player.m_7755_().getString());
            return 0;
        }

        if (offHandItem.m_41619_()) {
            source.m_81352_(Component.m_237113_("请副手持需要添加的物品或流体容器来执行此命令！"));
            LOGGER.warn("玩家 {} 尝试在副手持空物品时使用 /gtoex add 命令", player.m_7755_().getString());
            return 0;
        }

        // Only tank 0 is inspected. A handler whose first tank is empty, or whose fluid has no
        // registry id, falls through to the item path, so an empty bucket is recorded as an item
        // rather than rejected.
        IFluidHandlerItem fluidHandler = FluidUtil.getFluidHandler(offHandItem).orElse(null);
        if (fluidHandler != null) {
            FluidStack fluidInTank = fluidHandler.getFluidInTank(0);
            if (!fluidInTank.isEmpty()) {
                Fluid fluid = fluidInTank.getFluid();
                ResourceLocation fluidId = ForgeRegistries.FLUIDS.getKey(fluid);
                if (fluidId != null) {
                    // The cell data is built from mainHandItem and written back by persist;
                    // changes made to it are not kept on the disk until persist runs.
                    GtoexCountedCellData cellData = new GtoexCountedCellData(mainHandItem, null);

                    // 无论是否删除模式，统一添加名单和专属属性
                    GtoexGoodStuffTags.addGoodStuffFluid(fluidId);
                    // The recorded amount is fixed at 1000 regardless of what the tank holds. A
                    // container with 8000 units still adds 1000, yet the drain below empties all
                    // 8000.
                    BigInteger addAmount = BigInteger.valueOf(1000);
                    // The key carries the fluid stack's tag, so the same fluid with a different
                    // tag becomes a separate entry.
                    AEFluidKey fluidKey = AEFluidKey.of(fluid, fluidInTank.getTag());
                    cellData.add(fluidKey, addAmount, true); // 标记为专属添加
                    cellData.persist();

                    // Mode 3 gets the same message with an extra remark appended; every other mode
                    // shares the plain wording and logs its name from getModeName.
                    if (mode == 3) {
                        source.m_288197_(() -> Component.m_237113_("已将流体 ")
                            .m_7220_(fluid.getFluidType().getDescription())
                            .m_130946_(" 添加到无限共鸣之虚空，无限状态已激活！你不乖哦")
                            .m_130938_(style -> style.m_178520_(0xFF5555)), true);
                        LOGGER.info("玩家 {} 将流体 {} 添加到无限共鸣之虚空，运行模式：阈值无限，数量：{}", player.m_7755_().getString(), fluidId.toString(), addAmount);
                    } else {
                        source.m_288197_(() -> Component.m_237113_("已将流体 ")
                                .m_7220_(fluid.getFluidType().getDescription())
                                .m_130946_(" 添加到无限共鸣之虚空，无限状态已激活！")
                                .m_130938_(style -> style.m_178520_(0xFF5555)), true);
                        LOGGER.info("玩家 {} 将流体 {} 添加到无限共鸣之虚空，运行模式：{}，数量：{}", player.m_7755_().getString(), fluidId.toString(), getModeName(mode), addAmount);
                    }

                    // 将副手替换为处理器排空后返回的容器
                    fluidHandler.drain(fluidInTank.getAmount(), IFluidHandler.FluidAction.EXECUTE);
                    ItemStack emptyContainer = fluidHandler.getContainer();
                    player.m_21008_(InteractionHand.OFF_HAND, emptyContainer);
                    return 1;
                }
            }
        }

        // Reached either when the off-hand has no fluid handler or when its fluid path could not
        // resolve a fluid id.
        AEItemKey itemKey = AEItemKey.of(offHandItem);
        if (itemKey != null) {
            ResourceLocation itemId = itemKey.getId();
            if (itemId != null) {
                GtoexCountedCellData cellData = new GtoexCountedCellData(mainHandItem, null);

                GtoexGoodStuffTags.addGoodStuffItem(itemId);
                // Only one unit is recorded, but the whole off-hand stack is cleared below. A
                // stack of 64 adds 1 and removes all 64.
                BigInteger addAmount = BigInteger.ONE;
                cellData.add(itemKey, addAmount, true); // 标记为专属添加
                cellData.persist();

                if (mode == 3) {
                    source.m_288197_(() -> Component.m_237113_("已将物品 ")
                        .m_7220_(offHandItem.m_41611_())
                        .m_130946_(" 添加到无限共鸣之虚空，无限状态已激活！你不乖哦")
                        .m_130938_(style -> style.m_178520_(0xFF5555)), true);
                    LOGGER.info("玩家 {} 将物品 {} 添加到无限共鸣之虚空，运行模式：阈值无限，数量：{}", player.m_7755_().getString(), itemId.toString(), addAmount);
                } else {
                    source.m_288197_(() -> Component.m_237113_("已将物品 ")
                            .m_7220_(offHandItem.m_41611_())
                            .m_130946_(" 添加到无限共鸣之虚空，无限状态已激活！")
                            .m_130938_(style -> style.m_178520_(0xFF5555)), true);
                    LOGGER.info("玩家 {} 将物品 {} 添加到无限共鸣之虚空，运行模式：{}，数量：{}", player.m_7755_().getString(), itemId.toString(), getModeName(mode), addAmount);
                }

                // 清空副手物品
                player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
                return 1;
            }
        }

        source.m_81352_(Component.m_237113_("无法识别副手持有的物品或流体！"));
        LOGGER.warn("玩家 {} 尝试使用无法识别的物品或流体执行 /gtoex add 命令", player.m_7755_().getString());
        return 0;
    }

    /**
     * Mirrors addGoodStuff's guards, but consumes nothing from the off-hand. It only clears the
     * exclusive-add mark and the matching tag entry, and only when the cell data reports the key
     * as exclusive.
     */
    private static int deleteGoodStuff(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.m_81375_();
        ItemStack mainHandItem = player.m_21205_();
        ItemStack offHandItem = player.m_21206_();
        int mode = Config.goodStuffMode;

        if (mode == 1) {
            source.m_81352_(Component.m_237113_("真无限模式下无法使用此命令！"));
            LOGGER.info("玩家 {} 尝试在真无限模式下使用 /gtoex delete 命令，操作被拒绝", player.m_7755_().getString());
            return 0;
        }

        if (mainHandItem.m_41619_() || !(mainHandItem.m_41720_() instanceof GtoexDiskItem mainDisk) || mainDisk.getType() != GtoexDiskType.GOOD_STUFF) {
            source.m_81352_(Component.m_237113_("请主手持无限共鸣之虚空来执行此命令！"));
            LOGGER.warn("玩家 {} 尝试在主手非无限共鸣之虚空时使用 /gtoex delete 命令", player.m_7755_().getString());
            return 0;
        }

        if (offHandItem.m_41619_()) {
            source.m_81352_(Component.m_237113_("请副手持需要删除的物品或流体容器来执行此命令！"));
            LOGGER.warn("玩家 {} 尝试在副手持空物品时使用 /gtoex delete 命令", player.m_7755_().getString());
            return 0;
        }

        // Built once before both branches, because the fluid and item paths each need to query and
        // possibly persist it.
        GtoexCountedCellData cellData = new GtoexCountedCellData(mainHandItem, null);

        IFluidHandlerItem fluidHandler = FluidUtil.getFluidHandler(offHandItem).orElse(null);
        if (fluidHandler != null) {
            FluidStack fluidInTank = fluidHandler.getFluidInTank(0);
            if (!fluidInTank.isEmpty()) {
                Fluid fluid = fluidInTank.getFluid();
                ResourceLocation fluidId = ForgeRegistries.FLUIDS.getKey(fluid);
                if (fluidId != null) {
                    // The key is built the same way addGoodStuff builds it, tag included, so the
                    // held container's fluid must carry the same tag for the lookup to refer to
                    // the same entry.
                    AEFluidKey fluidKey = AEFluidKey.of(fluid, fluidInTank.getTag());

                    if (cellData.isExclusiveAdd(fluidKey)) {
                        // The cell data is persisted before the tag list is updated; the tag
                        // removal works by fluid id, while the cell change works by the tagged
                        // key.
                        cellData.removeExclusiveAdd(fluidKey);
                        cellData.persist();
                        GtoexGoodStuffTags.removeGoodStuffFluid(fluidId);

                        // The display name is flattened to a String here, so the feedback message
                        // is a fixed Component built outside the lambda.
                        String fluidName = fluid.getFluidType().getDescription().getString();
                        Component successMessage = Component.m_237113_("已移除流体 ")
                            .m_130946_(fluidName)
                            .m_130946_(" 的专属添加属性，无限状态已解除！")
                            .m_130938_(style -> style.m_178520_(0xFF5555));
                        source.m_288197_(() -> successMessage, true);

                        LOGGER.info("玩家 {} 移除了流体 {} 的专属添加属性，运行模式：{}", player.m_7755_().getString(), fluidId.toString(), getModeName(mode));

                        return 1;
                    } else {
                        source.m_81352_(Component.m_237113_("该流体不是通过专属添加方式添加的！"));
                        LOGGER.warn("玩家 {} 尝试移除非专属添加的流体 {}，操作被拒绝", player.m_7755_().getString(), fluidId.toString());
                        return 0;
                    }
                }
            }
        }

        // Reached when the off-hand has no fluid handler, its tank 0 is empty, or its fluid has no
        // registry id. In those cases the container itself is looked up as an item.
        AEItemKey itemKey = AEItemKey.of(offHandItem);
        if (itemKey != null) {
            ResourceLocation itemId = itemKey.getId();
            if (itemId != null) {
                if (cellData.isExclusiveAdd(itemKey)) {
                    cellData.removeExclusiveAdd(itemKey);
                    cellData.persist();
                    GtoexGoodStuffTags.removeGoodStuffItem(itemId);

                    String itemName = offHandItem.m_41611_().getString();
                    Component successMessage = Component.m_237113_("已移除物品 ")
                        .m_130946_(itemName)
                        .m_130946_(" 的专属添加属性，无限状态已解除！")
                        .m_130938_(style -> style.m_178520_(0xFF5555));
                    source.m_288197_(() -> successMessage, true);

                    LOGGER.info("玩家 {} 移除了物品 {} 的专属添加属性，运行模式：{}", player.m_7755_().getString(), itemId.toString(), getModeName(mode));

                    return 1;
                } else {
                    source.m_81352_(Component.m_237113_("该物品不是通过专属添加方式添加的！"));
                    LOGGER.warn("玩家 {} 尝试移除非专属添加的物品 {}，操作被拒绝", player.m_7755_().getString(), itemId.toString());
                    return 0;
                }
            }
        }

        source.m_81352_(Component.m_237113_("无法识别副手持有的物品或流体！"));
        LOGGER.warn("玩家 {} 尝试使用无法识别的物品或流体执行 /gtoex delete 命令", player.m_7755_().getString());
        return 0;
    }

    /**
     * Any value outside 1 to 4 falls to the default label rather than failing, so a misconfigured
     * mode still logs.
     */
    private static String getModeName(int mode) {
        switch (mode) {
            case 1: return "真无限模式";
            case 2: return "输入无限模式";
            case 3: return "阈值无限模式";
            case 4: return "无限共鸣无限模式";
            default: return "未知模式";
        }
    }

    /**
     * Requires a GOOD_STUFF disk in mainHandItem that is not in delete mode, and an INFINITE disk
     * in offHandItem that is not empty. It then moves every positive count from the off-hand cell
     * data to the main-hand cell data and persists both once at the end.
     */
    private static int moveGoodStuff(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.m_81375_();
        ItemStack mainHandItem = player.m_21205_();
        ItemStack offHandItem = player.m_21206_();
        int mode = Config.goodStuffMode;

        if (mode == 1) {
            source.m_81352_(Component.m_237113_("真无限模式下无法使用此命令！"));
            LOGGER.info("玩家 {} 尝试在真无限模式下使用 /gtoex move 命令，操作被拒绝", player.m_7755_().getString());
            return 0;
        }

        if (mainHandItem.m_41619_() || !(mainHandItem.m_41720_() instanceof GtoexDiskItem mainDisk) || mainDisk.getType() != GtoexDiskType.GOOD_STUFF) {
            source.m_81352_(Component.m_237113_("请主手持无限共鸣之虚空来执行此命令！"));
            LOGGER.warn("玩家 {} 尝试在主手非无限共鸣之虚空时使用 /gtoex move 命令", player.m_7755_().getString());
            return 0;
        }

        // The off-hand must be a disk of the INFINITE type here, unlike add and delete, which
        // accept any item or fluid container.
        if (offHandItem.m_41619_() || !(offHandItem.m_41720_() instanceof GtoexDiskItem offDisk) || offDisk.getType() != GtoexDiskType.INFINITE) {
            source.m_81352_(Component.m_237113_("请副手持吞噬盘来执行此命令！"));
            LOGGER.warn("玩家 {} 尝试在副手非吞噬盘时使用 /gtoex move 命令", player.m_7755_().getString());
            return 0;
        }

        // Delete mode is read from the main-hand stack itself, before any cell data is
        // constructed.
        if (GtoexDiskItem.isDeleteMode(mainHandItem)) {
            source.m_81352_(Component.m_237113_("无限共鸣之虚空处于删除模式，无法执行移动操作！"));
            LOGGER.warn("玩家 {} 尝试在无限共鸣之虚空处于删除模式时使用 /gtoex move 命令", player.m_7755_().getString());
            return 0;
        }

        GtoexCountedCellData mainCellData = new GtoexCountedCellData(mainHandItem, null);
        GtoexCountedCellData offCellData = new GtoexCountedCellData(offHandItem, null);

        Set<AEKey> storedKeys = offCellData.getStoredKeys();
        if (storedKeys.isEmpty()) {
            source.m_81352_(Component.m_237113_("副手持有的吞噬盘内没有存储任何物品或流体！"));
            LOGGER.warn("玩家 {} 尝试移动空的吞噬盘内容", player.m_7755_().getString());
            return 0;
        }

        int movedItems = 0;
        int movedFluids = 0;
        BigInteger totalMovedAmount = BigInteger.ZERO;

        // Iterating a copy keeps the loop unaffected by offCellData.remove inside it, even if
        // getStoredKeys returns a live view.
        List<AEKey> keysToMove = new ArrayList<>(storedKeys);
        
        for (AEKey key : keysToMove) {
            // Keys with a zero or negative count, or without an id, are skipped and are not
            // counted in the summary.
            BigInteger amount = offCellData.getActualCount(key);
            if (amount.compareTo(BigInteger.ZERO) <= 0) {
                continue;
            }

            ResourceLocation id = key.getId();
            if (id == null) {
                continue;
            }

            // Any key that is not an AEItemKey is counted as a fluid, so the two counters together
            // equal the number of keys moved.
            if (key instanceof AEItemKey) {
                movedItems++;
            } else {
                movedFluids++;
            }

            // Moved entries are added with the exclusive flag off, so deleteGoodStuff will refuse
            // to remove them later.
            mainCellData.add(key, amount, false);
            offCellData.remove(key, amount);
            // Items and fluids are summed into one total. Ten of one item, ten of another and 1000
            // units of a fluid report 2 items, 1 fluid and 1020 units.
            totalMovedAmount = totalMovedAmount.add(amount);
        }

        // Both disks are written only after the loop, so a failure partway leaves neither stack
        // updated from this run.
        mainCellData.persist();
        offCellData.persist();

        // Success is reported and 1 is returned even when every key was skipped, in which case all
        // three figures are zero.
        Component successMessage = Component.m_237113_("已将副手吞噬盘内的 ")
            .m_130946_(String.valueOf(movedItems))
            .m_130946_(" 种物品和 ")
            .m_130946_(String.valueOf(movedFluids))
            .m_130946_(" 种流体（总计 ")
            .m_130946_(totalMovedAmount.toString())
            .m_130946_(" 单位）全部添加至主手无限共鸣之虚空！")
            .m_130938_(style -> style.m_178520_(0xFF5555));

        source.m_288197_(() -> successMessage, true);
        LOGGER.info("玩家 {} 将副手吞噬盘内的 {} 种物品和 {} 种流体（总计 {} 单位）全部添加至主手无限共鸣之虚空，运行模式：{}", 
            player.m_7755_().getString(), movedItems, movedFluids, totalMovedAmount, getModeName(mode));

        return 1;
    }

    /**
     * Only a manual backup is requested; whether it ran is taken from the boolean returned by
     * performManualBackup. Any follow-up detail is left to the server log.
     */
    private static int backupWorld(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.m_81375_();
        
        LOGGER.info("玩家 {} 执行手动备份命令", player.m_7755_().getString());
        
        // The success text says a request was submitted, so a true result is reported as accepted
        // rather than finished.
        boolean success = GtoexBackupManager.getInstance().performManualBackup();
        
        if (success) {
            source.m_288197_(() -> Component.m_237113_("§a[GTOEX] 手动备份请求已提交，备份过程中可能会有短暂卡顿..."), true);
            LOGGER.info("玩家 {} 手动备份请求执行成功", player.m_7755_().getString());
        } else {
            source.m_81352_(Component.m_237113_("§c[GTOEX] 手动备份执行失败，请查看服务器日志获取详细信息！"));
            LOGGER.warn("玩家 {} 手动备份请求执行失败", player.m_7755_().getString());
        }
        
        // Returns 1 on both outcomes. Unlike the other handlers, a failed backup is signalled only
        // by the error message and log, not by a 0 result.
        return 1;
    }
}
