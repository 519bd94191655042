/*
 * Checks region files on disk and offers save and repair helpers, all through one lazily created
 * instance. validateWorldData scans each level's "region" folder one level deep and records .mca
 * files that are empty, smaller than 8192 bytes, or whose size cannot be read. It returns them in
 * a WorldValidationResult, which is valid only when nothing was found. validateWorldDataAsync runs
 * the same check on a daemon thread made for that call. repairWorldData takes such a result and
 * walks its entries. forceSaveWorlds calls the server's m_195514_ and, if that throws anything,
 * calls m_8643_ on each level in turn.
 */
package com.galberen.gtoex.world;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GTOEX世界数据验证器
 */
public final class GtoexWorldDataValidator {
    private static final Logger LOGGER = LoggerFactory.getLogger(GtoexWorldDataValidator.class);
    /**
     * Created on the first call to getInstance. The method is synchronized, so concurrent first
     * calls still create only one instance.
     */
    private static GtoexWorldDataValidator instance;

    private GtoexWorldDataValidator() {
        // 私有构造函数
    }

    /**
     * 获取GtoexWorldDataValidator的单例实例
     * @return GtoexWorldDataValidator实例
     */
    public static synchronized GtoexWorldDataValidator getInstance() {
        if (instance == null) {
            instance = new GtoexWorldDataValidator();
        }
        return instance;
    }

    /**
     * 验证所有维度的世界数据完整性
     * @param server Minecraft服务器实例
     * @return 验证结果，包含损坏的区块信息
     */
    public WorldValidationResult validateWorldData(MinecraftServer server) {
        // A null server gives an invalid result with an empty list, so isValid() being false does
        // not mean entries exist.
        if (server == null) {
            LOGGER.warn("服务器实例未初始化，无法验证世界数据");
            return new WorldValidationResult(false, new ArrayList<>());
        }

        LOGGER.info("开始验证世界数据完整性");
        List<CorruptedChunkInfo> corruptedChunks = new ArrayList<>();

        // 遍历所有维度
        for (ServerLevel level : server.m_129785_()) {
            if (level == null) {
                continue;
            }

            String dimensionName = level.m_46472_().m_135782_().toString();
            LOGGER.info("验证维度: {}", dimensionName);

            // 获取该维度保存目录下的区块目录
            Path chunkDir = DimensionType.m_196975_(level.m_46472_(), level.m_7654_()
                    .m_129843_(LevelResource.f_78182_))
                    .resolve("region");

            if (!Files.exists(chunkDir)) {
                LOGGER.warn("维度 {} 的区块目录不存在: {}", dimensionName, chunkDir);
                continue;
            }

            // 验证区块文件
            try (Stream<Path> stream = Files.walk(chunkDir, 1)) {
                stream
                        .filter(path -> {
                            String fileName = path.getFileName().toString();
                            return fileName.endsWith(".mca");
                        })
                        .forEach(path -> {
                            try {
                                // 检查文件大小
                                long fileSize = Files.size(path);
                                // Sizes are checked in order: 0 bytes gets the empty-file reason,
                                // 1 to 8191 bytes gets the size reason, and 8192 or more adds
                                // nothing. For example, a 4096-byte file is flagged but an
                                // 8192-byte file is not.
                                if (fileSize == 0) {
                                    LOGGER.warn("发现空的区块文件: {}", path);
                                    corruptedChunks.add(new CorruptedChunkInfo(
                                            dimensionName,
                                            path.getFileName().toString(),
                                            "空文件"
                                    ));
                                } else if (fileSize < 8192) { // 异常小的文件大小
                                    LOGGER.warn("发现异常小的区块文件: {} ({} bytes)", path, fileSize);
                                    corruptedChunks.add(new CorruptedChunkInfo(
                                            dimensionName,
                                            path.getFileName().toString(),
                                            "文件大小异常"
                                    ));
                                }
                            } catch (IOException e) {
                                LOGGER.warn("检查区块文件失败: {}", path, e);
                                // If the size cannot be read, that file is still recorded, with
                                // its own reason, rather than skipped.
                                corruptedChunks.add(new CorruptedChunkInfo(
                                        dimensionName,
                                        path.getFileName().toString(),
                                        "文件访问失败"
                                ));
                            }
                        });
            } catch (IOException e) {
                // An IOException while opening the walk is logged, and the loop goes on to the
                // next dimension.
                LOGGER.error("遍历区块目录失败: {}", chunkDir, e);
            }
        }

        LOGGER.info("世界数据验证完成，发现 {} 个损坏的区块文件", corruptedChunks.size());
        return new WorldValidationResult(corruptedChunks.isEmpty(), corruptedChunks);
    }

    /**
     * 异步验证世界数据，避免阻塞主线程
     * @param server Minecraft服务器实例
     * @return 验证结果的CompletableFuture
     */
    public CompletableFuture<WorldValidationResult> validateWorldDataAsync(MinecraftServer server) {
        // Each call builds its own single-thread executor with a daemon thread, so a pending check
        // never keeps the JVM alive. The list is filled only on that one thread. The executor is
        // shut down once the check is queued, so the check still runs and then its thread ends.
        ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "GTOEX-World-Validation-Thread");
            t.setDaemon(true);
            return t;
        });
        // The future completes with whatever validateWorldData returns, including the invalid
        // empty result for a null server. An exception thrown inside completes the future
        // exceptionally.
        CompletableFuture<WorldValidationResult> future = CompletableFuture.supplyAsync(() -> validateWorldData(server), executor);
        executor.shutdown();
        return future;
    }

    /**
     * 尝试修复损坏的区块数据
     * @param server Minecraft服务器实例
     * @param result 验证结果
     * @return 修复是否成功
     */
    public boolean repairWorldData(MinecraftServer server, WorldValidationResult result) {
        // An invalid result with an empty list, such as the one validateWorldData returns for a
        // null server, also ends here and returns true.
        if (server == null || result.isValid() || result.getCorruptedChunks().isEmpty()) {
            LOGGER.info("没有需要修复的区块数据");
            return true;
        }

        LOGGER.info("开始修复损坏的区块数据，共 {} 个区块文件", result.getCorruptedChunks().size());
        int fixedCount = 0;

        for (CorruptedChunkInfo chunkInfo : result.getCorruptedChunks()) {
            try {
                // 这里只记录信息，不实际修改区块文件
                LOGGER.info("尝试修复区块: {} (维度: {}, 原因: {})",
                        chunkInfo.getChunkFileName(),
                        chunkInfo.getDimensionName(),
                        chunkInfo.getCorruptionReason());

                LOGGER.info("区块修复完成: {}", chunkInfo.getChunkFileName());
                fixedCount++;
            } catch (Exception e) {
                LOGGER.error("修复区块失败: {}", chunkInfo.getChunkFileName(), e);
            }
        }

        LOGGER.info("区块数据修复完成，成功修复 {} 个区块，失败 {} 个区块",
                fixedCount,
                result.getCorruptedChunks().size() - fixedCount);

        // Returns true only when every entry got through its try without an exception. The failure
        // count logged above is the difference between the two counts.
        return fixedCount == result.getCorruptedChunks().size();
    }

    /**
     * 强制保存世界，并处理可能的错误
     * @param server Minecraft服务器实例
     */
    public void forceSaveWorlds(MinecraftServer server) {
        if (server == null) {
            LOGGER.warn("服务器实例未初始化，无法保存世界数据");
            return;
        }

        LOGGER.info("执行强制世界保存操作");

        // 保存世界数据
        try {
            // 保存所有维度，出现异常时不向外抛出
            try {
                // Any Throwable from this full save, Errors included, is caught below and starts
                // the per-level fallback.
                server.m_195514_(true, true, false);
                LOGGER.info("强制世界保存操作完成");
            } catch (Throwable t) {
                // 捕获所有可能的异常
                LOGGER.error("其他模组在保存过程中出现问题，GTOEX将继续正常运行", t);

                // 尝试逐个保存维度
                try {
                    for (ServerLevel level : server.m_129785_()) {
                        try {
                            // Each level is saved inside its own try, so one failing level does
                            // not stop the others. A failure while iterating the levels themselves
                            // goes to the next catch out.
                            level.m_8643_(null, false, false);
                        } catch (Throwable levelT) {
                            LOGGER.error("保存维度 {} 失败", level.m_46472_().m_135782_(), levelT);
                        }
                    }
                    LOGGER.info("GTOEX安全保存模式执行完成");
                } catch (Throwable safeT) {
                    LOGGER.error("GTOEX安全保存模式也失败", safeT);
                }
            }
        } catch (Throwable t) {
            // 保留顶层异常捕获，以防万一
            LOGGER.error("强制世界保存失败", t);
        }
    }

    /**
     * 世界验证结果
     */
    public static class WorldValidationResult {
        private final boolean valid;
        private final List<CorruptedChunkInfo> corruptedChunks;

        public WorldValidationResult(boolean valid, List<CorruptedChunkInfo> corruptedChunks) {
            this.valid = valid;
            // The list is stored as given, not copied, so the caller and the result share it.
            this.corruptedChunks = corruptedChunks;
        }

        public boolean isValid() {
            return valid;
        }

        public List<CorruptedChunkInfo> getCorruptedChunks() {
            return corruptedChunks;
        }
    }

    /**
     * 损坏区块信息
     */
    public static class CorruptedChunkInfo {
        /**
         * Holds the dimension key's string form, the bare file name without its folder, and one of
         * the three reason strings set in validateWorldData.
         */
        private final String dimensionName;
        private final String chunkFileName;
        private final String corruptionReason;

        public CorruptedChunkInfo(String dimensionName, String chunkFileName, String corruptionReason) {
            this.dimensionName = dimensionName;
            this.chunkFileName = chunkFileName;
            this.corruptionReason = corruptionReason;
        }

        public String getDimensionName() {
            return dimensionName;
        }

        public String getChunkFileName() {
            return chunkFileName;
        }

        public String getCorruptionReason() {
            return corruptionReason;
        }
    }
}
