/*
 * Handles each living-entity death and sometimes drops a VORACIOUS_DISK from a villager killed by
 * a player. The entity must be a Villager on a ServerLevel, and the damage source's m_7639_ result
 * must be a Player. If so, the method rolls a random percentage against
 * Config.voraciousDiskDropChance. On success it passes a one-item stack to the villager's m_5552_,
 * logs the time, player, position, configured chance and roll, and sends the player a message.
 */
package com.galberen.gtoex.world;

import com.galberen.gtoex.Config;
import com.galberen.gtoex.item.ModItems;

import java.time.LocalDateTime;
import java.util.Random;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod.EventBusSubscriber(modid = "gtoex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GtoexStructureGeneration {
    private static final Logger LOGGER = LoggerFactory.getLogger(GtoexStructureGeneration.class);
    /**
     * One unseeded Random shared by every call.
     */
    private static final Random RANDOM = new Random();

    private GtoexStructureGeneration() {
    }

    @SubscribeEvent
    public static void onVillagerDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();

        // 检查是否是村民
        if (!(entity instanceof Villager)) {
            return;
        }

        // 检查是否在服务器端
        Level level = entity.m_9236_();
        // Returns here for levels that are not ServerLevel, so the roll and the drop happen only
        // on the server side.
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // 检查击杀者是否是玩家
        DamageSource source = event.getSource();
        if (!(source.m_7639_() instanceof Player player)) {
            return;
        }

        // 根据配置的概率决定是否掉落吞噬盘
        double chance = RANDOM.nextDouble() * 100;
        if (chance <= Config.voraciousDiskDropChance) {
            ItemStack voraciousDisk = new ItemStack(ModItems.VORACIOUS_DISK.get(), 1);
            entity.m_5552_(voraciousDisk, 0.5F);

            String playerName = player != null ? player.m_7755_().getString() : "Unknown Player";

            // The roll is formatted to two decimals, while the configured chance is logged as
            // stored.
            LOGGER.info("吞噬盘获取信息：时间={}, 方式=击杀村民, 玩家={}, 位置=({}, {}, {}), 掉落概率={}%, 随机值={}%",
                    LocalDateTime.now(),
                    playerName,
                    entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                    Config.voraciousDiskDropChance,
                    String.format("%.2f", chance));


            if (player != null) {
                player.m_213846_(Component.m_237113_("你击杀了一个村民，并获得了一个吞噬盘！"));
            }
        }
    }
}
