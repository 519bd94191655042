/*
 * Keeps one shared backup manager that, once given a server, saves the world and copies its
 * directory into a timestamped, uncompressed zip under the configured backup folder, then trims
 * old archives down to the retention count. Runs are started either by a single-thread daemon
 * scheduler, which hands each run to the server's execute queue at the configured interval, or by
 * a manual call. performBackup does the checks and the world-saving call on the calling thread,
 * then starts the archive, validation and cleanup on a short-lived daemon worker. The volatile
 * isBackupRunning flag is shared by performBackup, that worker, a 30-minute watchdog and shutdown,
 * and it stops a second archive job from starting while one is in progress. initialize must come
 * first: without a server, performBackup only logs a warning, and a scheduled run fails on the
 * null field and is logged.
 */
package com.galberen.gtoex.backup;

import com.galberen.gtoex.Config;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GTOEX备份管理器
 * 负责管理游戏世界的备份
 */
public final class GtoexBackupManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(GtoexBackupManager.class);
    
    /**
     * Created lazily by getInstance and never replaced, so every caller shares the same scheduler,
     * server and running flag.
     */
    private static GtoexBackupManager instance;
    /**
     * Set by initialize; a null value makes performBackup return at once with a warning.
     */
    private MinecraftServer server;
    /**
     * Replaced on each startAutoBackup call; stopAutoBackup and shutdown act on whichever instance
     * was created last.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Handle of the periodic task, kept so stopAutoBackup can cancel it.
     */
    private ScheduledFuture<?> backupTask;
    
    // 备份状态控制
    private volatile boolean isBackupRunning = false;
    
    // 备份超时时间（分钟）
    private static final long MAX_BACKUP_DURATION_MINUTES = 30;
    
    private GtoexBackupManager() {
        // 私有构造函数
    }
    
    /**
     * 获取单例实例
     */
    public static synchronized GtoexBackupManager getInstance() {
        // The method is synchronized, so concurrent first calls still create a single instance.
        if (instance == null) {
            instance = new GtoexBackupManager();
        }
        return instance;
    }
    
    /**
     * 初始化备份管理器
     */
    public void initialize(MinecraftServer server) {
        this.server = server;
        
        // 启动自动备份
        if (Config.backupEnabled) {
            // With backups disabled nothing is scheduled, but performManualBackup still works
            // because the server was stored first.
            startAutoBackup();
        }
        
        LOGGER.info("GTOEX备份管理器初始化完成");
    }
    
    /**
     * 启动自动备份功能
     */
    public void startAutoBackup() {
        // 先停止旧的任务（如果存在）
        if (scheduler != null && !scheduler.isShutdown()) {
            // Calling startAutoBackup again retires the old executor first; under the executor's
            // default policy, shutdown also stops its periodic task from running again, so two
            // schedules do not overlap.
            scheduler.shutdown();
        }
        
        // 创建新的调度器
        scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "GTOEX-Backup-Thread");
            // A daemon thread does not keep the JVM running if shutdown is never called.
            t.setDaemon(true);
            return t;
        });
        
        // 设置备份任务
        // 配置的间隔（分钟）转换为秒
        long initialDelay = 0;
        // The interval is in minutes; for example backupInterval 30 gives a period of 1800
        // seconds. With an initial delay of zero, the first backup is queued as soon as the
        // schedule starts. A value of zero or less gives a non-positive period, which
        // scheduleAtFixedRate rejects with IllegalArgumentException.
        long period = Config.backupInterval * 60L;
        
        backupTask = scheduler.scheduleAtFixedRate(() -> {
            try {
                // An exception escaping a scheduleAtFixedRate task cancels every later run, so it
                // is caught and logged here.
                // Handed to the server thread, which the world save must run on.
                server.execute(this::performBackup);
            } catch (Exception e) {
                LOGGER.error("自动备份执行失败", e);
            }
        }, initialDelay, period, TimeUnit.SECONDS);
        
        LOGGER.info("自动备份任务已启动，间隔：{}分钟", Config.backupInterval);
    }
    
    /**
     * 停止自动备份功能
     */
    public void stopAutoBackup() {
        // cancel(false) lets a run already in progress finish; that run only queues work on the
        // server, so an archive job it started is not affected.
        if (backupTask != null && !backupTask.isCancelled()) {
            backupTask.cancel(false);
        }
        
        // After this the scheduler cannot be reused; startAutoBackup creates a fresh one.
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
        }
        
        LOGGER.info("自动备份任务已停止");
    }
    
    /**
     * 执行手动备份
     */
    public boolean performManualBackup() {
        try {
            LOGGER.info("开始执行手动备份");
            // performBackup saves the world, then launches the archive work on another thread.
            // True means nothing threw while starting or skipping the job; it says nothing about
            // whether the archive was written.
            performBackup();
            LOGGER.info("手动备份执行成功");
            return true;
        } catch (Exception e) {
            LOGGER.error("手动备份执行失败", e);
            return false;
        }
    }
    
    /**
     * 执行备份操作
     */
    private synchronized void performBackup() {
        // The lock is on the shared instance, so a scheduled run and a manual call cannot
        // interleave their checks and setup; the lock is released long before the worker finishes,
        // which is why the separate flag is needed.
        if (server == null) {
            LOGGER.warn("服务器实例未初始化，无法执行备份");
            return;
        }
        
        // Only one archive job runs at a time. The flag is checked and set under this method's
        // lock, just before the worker is launched, and cleared in the worker's finally block.
        try {
            // 检查是否已有备份任务在执行
            if (isBackupRunning) {
                LOGGER.warn("已有备份任务在执行中，跳过本次备份");
                if (Config.backupNotification) {
                    server.m_6846_().m_240416_(Component.m_237113_("§c[GTOEX] 已有备份任务在执行中，本次备份被跳过！"), false);
                }
                return;
            }
            
            // 获取世界目录
            Path worldDir = server.m_129843_(LevelResource.f_78182_);
            if (!Files.exists(worldDir)) {
                LOGGER.warn("世界目录不存在: {}", worldDir);
                return;
            }
            
            // 创建备份目录
            Path backupDir = Paths.get("").toAbsolutePath().resolve(Config.backupDirectory);
            // The folder is resolved against the process working directory, not the world
            // directory; for example a backupDirectory of backups gives a backups folder inside
            // the working directory.
            if (!Files.exists(backupDir)) {
                try {
                    Files.createDirectories(backupDir);
                } catch (IOException e) {
                    LOGGER.error("创建备份目录失败: {}", backupDir, e);
                    // Returning here leaves isBackupRunning false, so the next trigger tries
                    // again.
                    return;
                }
            }
            
            // 生成备份文件名
            String timestamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss"));
            String worldName = server.m_129910_().m_5462_();
            // The timestamp has second precision, so names differ unless two jobs start in the
            // same second, and FileOutputStream would overwrite a file with the same name. The
            // backup_ prefix and .zip suffix match the glob in cleanupOldBackups, so these
            // archives count toward retention.
            Path backupFile = backupDir.resolve("backup_" + worldName + "_" + timestamp + ".zip");
            
            // 发送开始通知
            if (Config.backupNotification) {
                server.m_6846_().m_240416_(Component.m_237113_("§e[GTOEX] 开始执行世界备份，正在后台处理..."), false);
            }
            
            LOGGER.info("开始备份世界 '{}' 到 '{}'", worldName, backupFile);
            // startTime is taken here, so the duration reported by the worker includes the save
            // and the wait for the worker, not only the zip work.
            long startTime = System.currentTimeMillis();
            
            // 执行保存世界操作，确保所有数据已写入磁盘. This runs on the calling thread, the server
            // thread, before the worker starts; a save from another thread races with the ticks.
            LOGGER.info("执行世界保存操作，确保所有数据已写入磁盘");
            server.m_195514_(true, true, false);
            LOGGER.info("世界保存操作完成");
            
            // 标记备份正在运行
            isBackupRunning = true;
            
            // 在异步任务中执行备份，避免阻塞主线程
            // Each backup gets its own executor with a daemon thread, so a long archive does not
            // keep the JVM alive. The rename and priority change affect only that thread. It is
            // shut down once the job is queued, so the thread ends with the job.
            ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
                // No name is given here; the task renames its own thread once it starts.
                Thread t = new Thread(r);
                t.setDaemon(true);
                return t;
            });
            // runAsync returns at once and its future is discarded, so failures are reported only
            // through the catch block inside the task.
            CompletableFuture.runAsync(() -> {
                // Declared outside the try so the finally block can see it; it stays null only if
                // reading the current thread itself fails.
                Thread currentThread = null;
                try {
                    // 设置当前线程优先级为最低
                    currentThread = Thread.currentThread();
                    currentThread.setPriority(Thread.MIN_PRIORITY);
                    currentThread.setName("GTOEX-Backup-Worker-Thread");
                    
                    // 再次检查世界目录是否存在
                    if (!Files.exists(worldDir)) {
                        LOGGER.error("世界目录在保存后不存在: {}", worldDir);
                        // Thrown so the shared catch below logs and notifies, while finally still
                        // clears the flag.
                        throw new IOException("世界目录不存在");
                    }
                    
                    // 创建ZIP文件（带安全检查）
                    createZipFileWithSafetyChecks(worldDir, backupFile);
                    
                    // 验证备份文件
                    boolean backupValid = validateBackupFile(backupFile);
                    // Cleanup below runs whether or not this check passed, and it counts this
                    // archive toward the retention limit either way.
                    if (!backupValid) {
                        LOGGER.error("备份文件验证失败，可能损坏: {}", backupFile);
                        if (Config.backupNotification) {
                            server.m_6846_().m_240416_(Component.m_237113_("§c[GTOEX] 备份文件验证失败，可能损坏，请检查服务器日志！"), false);
                        }
                    }
                    
                    // 清理旧备份
                    cleanupOldBackups(backupDir);
                    
                    // 记录备份完成时间
                    long endTime = System.currentTimeMillis();
                    // For example an endTime 95,400 ms after startTime reports 95 seconds, since
                    // integer division drops the remainder.
                    long duration = endTime - startTime;
                    // The success message is sent only when validation passed; a failed check has
                    // already sent its own warning above.
                    if (Config.backupNotification && backupValid) {
                        server.m_6846_().m_240416_(Component.m_237113_("§a[GTOEX] 世界备份完成！耗时: " + (duration / 1000) + "秒"), false);
                    }
                    LOGGER.info("世界备份完成: {}，耗时: {}秒，状态: {}", backupFile, duration / 1000, backupValid ? "成功" : "验证失败");
                    
                } catch (Exception e) {
                    // Reached for the IOException thrown above and for the RuntimeException that
                    // createZipFileWithSafetyChecks wraps around archive-stream errors.
                    LOGGER.error("执行备份操作失败", e);
                    if (Config.backupNotification) {
                        server.m_6846_().m_240416_(Component.m_237113_("§c[GTOEX] 世界备份失败，请查看服务器日志！"), false);
                    }
                } finally {
                    // 重置备份状态
                    isBackupRunning = false;
                    if (currentThread != null) {
                        currentThread.setName("GTOEX-Backup-Worker-Thread-Completed");
                    }
                }
            }, worker);
            worker.shutdown();
            
            // 设置超时检查任务
            CompletableFuture.delayedExecutor(MAX_BACKUP_DURATION_MINUTES, TimeUnit.MINUTES).execute(() -> {
                // Only the shared flag is checked, so if this job finished and a later one started
                // within the 30 minutes, the warning concerns that later job; a job that ends in
                // time produces no message. delayedExecutor runs this on the common pool, not on
                // the worker.
                if (isBackupRunning) {
                    LOGGER.warn("备份任务执行时间过长（超过 {} 分钟），可能存在问题", MAX_BACKUP_DURATION_MINUTES);
                    if (Config.backupNotification) {
                        server.m_6846_().m_240416_(Component.m_237113_("§c[GTOEX] 备份任务执行时间过长，可能存在问题，请查看服务器日志！"), false);
                    }
                }
            });
            
        } catch (Exception e) {
            // Handles failures in the setup steps on the calling thread, such as the world-saving
            // call; errors inside the worker are caught in its own task.
            LOGGER.error("执行备份操作失败", e);
            if (Config.backupNotification) {
                server.m_6846_().m_240416_(Component.m_237113_("§c[GTOEX] 世界备份失败，请查看服务器日志！"), false);
            }
        }
    }
    
    /**
     * 创建ZIP文件（带安全检查）
     */
    private void createZipFileWithSafetyChecks(Path sourceDir, Path targetFile) {
        // Writes the zip in one pass: the walk is filtered and collected into a list first, then
        // each file is copied as its own entry. Opening the FileOutputStream truncates any
        // existing file at the target path.
        try (FileOutputStream fos = new FileOutputStream(targetFile.toFile());
             ZipOutputStream zos = new ZipOutputStream(fos)) {
            
            // 压缩级别设为0，不进行压缩以提高速度
            zos.setLevel(Deflater.NO_COMPRESSION);
            
            // 统计文件数量和进度
            AtomicLong processedCount = new AtomicLong(0);
            // Sum of sizes read just before each entry, used only for the MB/s figures.
            AtomicLong totalFileSize = new AtomicLong(0);
            long startTime = System.currentTimeMillis();
            
            LOGGER.info("开始备份世界目录: {}", sourceDir);
            
            // 使用较小的缓冲区以减少单次IO时间
            byte[] buffer = new byte[32768]; // 32KB缓冲区
            
            // 遍历文件树，添加安全检查
            long totalFileCount = 0;
            // Files.walk reports a directory it cannot read as an UncheckedIOException from the
            // stream; that is not an IOException, so it escapes this method to the worker's catch.
            try (Stream<Path> stream = Files.walk(sourceDir)) {
                // 首先收集待处理的文件
                List<Path> filesToProcess = stream
                        .filter(path -> {
                            // Directories are dropped, so empty folders do not appear in the
                            // archive; the entry names of files rebuild the folder tree.
                            if (Files.isDirectory(path)) return false;
                            
                            // 安全检查：跳过某些文件类型
                            String fileName = path.getFileName().toString();
                            // For example session.lock and files such as .DS_Store are skipped,
                            // while level.dat is kept.
                            if (fileName.startsWith(".") || fileName.endsWith(".tmp") || fileName.endsWith(".lock")) {
                                LOGGER.debug("跳过临时文件: {}", path);
                                return false;
                            }
                            
                            // 检查文件是否可读
                            try {
                                if (!Files.isReadable(path)) {
                                    LOGGER.warn("跳过不可读文件: {}", path);
                                    return false;
                                }
                            } catch (Exception e) {
                                LOGGER.warn("检查文件可读性失败: {}", path, e);
                                return false;
                            }
                            
                            return true;
                        })
                        .toList();
                
                // The count is taken after filtering, so the percentages below are relative to
                // files that passed the checks.
                totalFileCount = filesToProcess.size();
                LOGGER.info("发现 {} 个文件，开始处理...", totalFileCount);
                
                // 逐个处理文件
                for (Path path : filesToProcess) {
                    // A file may vanish between the walk and this point; it is then skipped and
                    // not counted in processedCount.
                    try {
                        // 检查文件是否仍然存在且可访问
                        if (!Files.exists(path) || !Files.isReadable(path)) {
                            LOGGER.warn("文件在处理前已不存在或不可读: {}", path);
                            continue;
                        }
                        
                        // Names are relative to sourceDir, so the world folder itself is not part
                        // of any entry name.
                        String entryName = sourceDir.relativize(path).toString();
                        ZipEntry entry = new ZipEntry(entryName);
                        
                        // 获取文件大小并设置
                        long fileSize = Files.size(path);
                        // The size is read before the copy, so if the file changes length while
                        // being read, the totals and throughput drift by that difference.
                        totalFileSize.addAndGet(fileSize);
                        entry.setSize(fileSize);
                        
                        zos.putNextEntry(entry);
                        
                        // 按缓冲区大小分块读取文件
                        try (InputStream fis = Files.newInputStream(path)) {
                            int length;
                            int processedBytes = 0;
                            
                            // With a non-empty buffer, read blocks until it returns at least one
                            // byte or -1, so the > 0 test ends the loop only at end of stream.
                            while ((length = fis.read(buffer)) > 0) {
                                zos.write(buffer, 0, length);
                                processedBytes += length;
                                
                                // 每处理512KB让出CPU一点时间
                                if (processedBytes >= 512 * 1024) {
                                    // With the 32 KB buffer and full reads, this yield comes after
                                    // every 16 reads, since 16 × 32768 = 524288.
                                    Thread.yield();
                                    processedBytes = 0;
                                }
                            }
                        }
                        
                        zos.closeEntry();
                        
                        // 更新进度统计
                        long currentCount = processedCount.incrementAndGet();
                        // Logs every 1000th file and the last one; skipped or failed files are not
                        // counted, so the closing line appears only when none were lost. For
                        // example 2345 files log at 1000, 2000 and 2345.
                        if (currentCount % 1000 == 0 || currentCount == totalFileCount) {
                            long currentTime = System.currentTimeMillis();
                            long elapsedTime = currentTime - startTime;
                            double progress = (double) currentCount / totalFileCount * 100;
                            // Throughput is total megabytes over elapsed seconds; for example 300
                            // MB after 60,000 ms gives 5.00 MB/s.
                            double currentThroughput = (double) totalFileSize.get() / (1024 * 1024) / (elapsedTime / 1000.0);
                            
                            LOGGER.info("备份进度: {}%，已处理 {} / {} 个文件，耗时: {}秒，速度: {} MB/秒", 
                                String.format("%.1f", progress), currentCount, totalFileCount, elapsedTime / 1000,
                                String.format("%.2f", currentThroughput));
                        }
                        
                    } catch (IOException e) {
                        // A failing file is logged and the loop goes on with the next one, so one
                        // unreadable file does not abort the whole archive.
                        LOGGER.error("添加文件到备份失败: {}", path, e);
                    } catch (Exception e) {
                        LOGGER.error("处理文件时发生未知错误: {}", path, e);
                    }
                }
            }
            
            // 计算总耗时和平均速度
            long endTime = System.currentTimeMillis();
            long duration = endTime - startTime;
            // Sizes of files that failed after the size step are still in the total, since
            // totalFileSize is added before the copy.
            double throughput = (double) totalFileSize.get() / (1024 * 1024) / (duration / 1000.0);
            
            LOGGER.info("文件备份完成，共处理 {} 个文件，总大小约 {} MB，耗时: {}秒，平均速度: {} MB/秒", 
                processedCount.get(), totalFileSize.get() / (1024 * 1024), duration / 1000,
                String.format("%.2f", throughput));
            
        } catch (IOException e) {
            LOGGER.error("创建备份文件失败: {}", targetFile, e);
            // Only failures to open or close the archive stream reach here, since per-file errors
            // are caught inside the loop; wrapping them lets the worker's catch report them.
            throw new RuntimeException("备份文件创建失败", e);
        }
    }
    
    /**
     * 创建ZIP文件
     */
    private void createZipFile(Path sourceDir, Path targetFile) {
        // Writes the same kind of archive without name or readability filters: every non-directory
        // path from the walk is included, sizes are summed before copying, and a 1 ms sleep after
        // each megabyte slows the copy.
        try (FileOutputStream fos = new FileOutputStream(targetFile.toFile());
             ZipOutputStream zos = new ZipOutputStream(fos)) {
            
            // 压缩级别设为0，不进行压缩以提高速度
            zos.setLevel(Deflater.NO_COMPRESSION);
            
            // 遍历源目录中的所有文件
            AtomicLong processedCount = new AtomicLong(0);
            long totalFileSize = 0;
            long startTime = System.currentTimeMillis();
            
            LOGGER.info("开始备份世界目录: {}", sourceDir);
            
            // 使用更大的缓冲区以提高IO效率
            byte[] buffer = new byte[65536]; // 64KB缓冲区
            
            // 先统计总文件数和大小
            List<Path> filesList;
            long totalFileCount;
            try (Stream<Path> stream = Files.walk(sourceDir)) {
                filesList = stream
                        .filter(path -> !Files.isDirectory(path))
                        .toList();
                
                totalFileCount = filesList.size();
                for (Path path : filesList) {
                    try {
                        // A file whose size cannot be read is left out of the total but is still
                        // attempted below.
                        totalFileSize += Files.size(path);
                    } catch (IOException e) {
                        LOGGER.warn("无法获取文件大小: {}", path, e);
                    }
                }
            }
            
            LOGGER.info("发现 {} 个文件，总大小约 {} MB，开始处理...", totalFileCount, totalFileSize / (1024 * 1024));
            
            // 遍历文件列表进行处理
            for (Path path : filesList) {
                try {
                    String entryName = sourceDir.relativize(path).toString();
                    ZipEntry entry = new ZipEntry(entryName);
                    
                    // 获取文件大小并设置
                    long fileSize = Files.size(path);
                    entry.setSize(fileSize);
                    
                    zos.putNextEntry(entry);
                    
                    // 大文件分块处理以避免内存问题
                    try (InputStream fis = Files.newInputStream(path)) {
                        int length;
                        int processedBytes = 0;
                        
                        while ((length = fis.read(buffer)) > 0) {
                            zos.write(buffer, 0, length);
                            processedBytes += length;
                            
                            // 每处理一定字节数让出CPU时间片
                            if (processedBytes >= 1024 * 1024) { // 1MB
                                // With the 64 KB buffer and full reads, this sleep comes every 16
                                // reads, since 16 × 65536 = 1048576.
                                Thread.sleep(1);
                                processedBytes = 0;
                            }
                        }
                    }
                    
                    zos.closeEntry();
                    
                    // 更新进度统计
                    long currentCount = processedCount.incrementAndGet();
                    // Logs every 500th file and the last; for example 1200 files log at 500, 1000
                    // and 1200.
                    if (currentCount % 500 == 0 || currentCount == totalFileCount) {
                        long currentTime = System.currentTimeMillis();
                        long elapsedTime = currentTime - startTime;
                        double progress = (double) currentCount / totalFileCount * 100;
                        
                        LOGGER.info("备份进度: {}%，已处理 {} / {} 个文件，耗时: {}秒", 
                            String.format("%.1f", progress), currentCount, totalFileCount, elapsedTime / 1000);
                    }
                    
                } catch (IOException e) {
                    LOGGER.error("添加文件到备份失败: {}", path, e);
                } catch (InterruptedException e) {
                    // The interrupt status is restored and the loop continues, so each later
                    // Thread.sleep throws again at once.
                    Thread.currentThread().interrupt();
                    LOGGER.warn("备份线程被中断", e);
                }
            }
            
            // 计算总耗时和平均速度
            long endTime = System.currentTimeMillis();
            long duration = endTime - startTime;
            // Throughput uses the size total from before copying, including files that later
            // failed.
            double throughput = (double) totalFileSize / (1024 * 1024) / (duration / 1000.0);
            
            LOGGER.info("文件备份完成，共处理 {} 个文件，总大小约 {} MB，耗时: {}秒，平均速度: {} MB/秒", 
                processedCount.get(), totalFileSize / (1024 * 1024), duration / 1000,
                String.format("%.2f", throughput));
            
        } catch (IOException e) {
            LOGGER.error("创建备份文件失败: {}", targetFile, e);
            throw new RuntimeException("备份文件创建失败", e);
        }
    }
    
    /**
     * 清理旧备份文件
     */
    private void cleanupOldBackups(Path backupDir) {
        // Keeps the newest Config.backupRetentionCount archives whose names match backup_*.zip and
        // deletes the rest, oldest first by modification time.
        List<Path> backupFiles = new ArrayList<>();
        
        // 检查备份目录是否存在
        if (!Files.exists(backupDir)) {
            LOGGER.warn("备份目录不存在: {}", backupDir);
            return;
        }
        
        // 收集所有备份文件
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(backupDir, "backup_*.zip")) {
            // The glob matches only this manager's naming pattern, so other files in the folder
            // are never counted or deleted.
            for (Path file : stream) {
                backupFiles.add(file);
            }
        } catch (IOException e) {
            LOGGER.error("读取备份目录失败: {}", backupDir, e);
            return;
        }
        
        LOGGER.info("发现 {} 个备份文件，保留数量设置为 {}", backupFiles.size(), Config.backupRetentionCount);
        
        // 按修改时间排序（最旧的在前）
        backupFiles.sort(Comparator.comparing(path -> {
            // A file whose time cannot be read sorts as the epoch, so it is treated as the oldest
            // and deleted first.
            try {
                return Files.getLastModifiedTime(path);
            } catch (IOException e) {
                LOGGER.error("比较备份文件时间失败", e);
                return FileTime.fromMillis(0);
            }
        }));
        
        // 删除超出保留数量的旧备份
        int filesToDelete = backupFiles.size() - Config.backupRetentionCount;
        // For example seven archives with a retention count of five give filesToDelete 2, removing
        // the two oldest. A count of zero removes every archive, including the one just written.
        if (filesToDelete > 0) {
            LOGGER.info("需要删除 {} 个旧备份文件", filesToDelete);
            
            int deletedCount = 0;
            int failedCount = 0;
            
            // The size bound keeps i inside the list when a negative retention count makes
            // filesToDelete larger than the number of files.
            for (int i = 0; i < filesToDelete && i < backupFiles.size(); i++) {
                Path oldestFile = backupFiles.get(i);
                try {
                    // 检查文件是否仍然存在
                    if (Files.deleteIfExists(oldestFile)) {
                        // Only some deletions are logged: the first, every tenth after it and the
                        // last; for 25 deletions that is numbers 1, 11, 21 and 25.
                        if (deletedCount % 10 == 0 || deletedCount == filesToDelete - 1) {
                            LOGGER.info("删除旧备份文件: {}", oldestFile);
                        }
                        deletedCount++;
                    } else {
                        // deleteIfExists returns false when the file is already gone, so a file
                        // removed elsewhere after the listing is counted as a failure.
                        LOGGER.warn("无法删除旧备份文件: {}", oldestFile);
                        failedCount++;
                    }
                    
                    // 让出CPU时间片
                    Thread.sleep(5);
                    
                } catch (IOException e) {
                    LOGGER.error("删除旧备份文件失败: {}", oldestFile, e);
                    failedCount++;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    LOGGER.warn("清理旧备份线程被中断", e);
                    // An interrupt stops cleanup early; the remaining old files stay until the
                    // next run.
                    break;
                }
            }
            
            LOGGER.info("清理完成，成功删除 {} 个旧备份文件，失败 {} 个", deletedCount, failedCount);
        } else {
            LOGGER.info("备份文件数量未超过保留限制，无需清理");
        }
    }
    
    /**
     * 验证备份文件
     */
    private boolean validateBackupFile(Path backupFile) {
        // Checks only that the archive exists and is at least 22 bytes, the size of a zip with no
        // entries; entries and checksums are not read, so an archive of an empty world passes at
        // exactly 22 bytes.
        if (!Files.exists(backupFile)) {
            LOGGER.warn("备份文件不存在: {}", backupFile);
            return false;
        }
        
        try {
            // 检查文件大小是否合理
            long fileSize = Files.size(backupFile);
            if (fileSize < 22) { // ZIP文件最小大小
                LOGGER.warn("备份文件太小，可能损坏: {} ({} bytes)", backupFile, fileSize);
                return false;
            }
            
            LOGGER.debug("备份文件验证通过: {} ({} bytes)", backupFile, fileSize);
            return true;
            
        } catch (IOException e) {
            LOGGER.error("验证备份文件失败: {}", backupFile, e);
            return false;
        }
    }
    
    /**
     * 关闭备份管理器
     */
    public void shutdown() {
        // Stops the schedule, waits up to 30 seconds for a running job, then clears the flag; any
        // Exception along the way is logged, not rethrown.
        try {
            // 停止自动备份任务
            stopAutoBackup();
            
            // 等待当前备份任务完成
            if (isBackupRunning) {
                LOGGER.info("等待当前备份任务完成...");
                // 等待最多30秒
                for (int i = 0; i < 30 && isBackupRunning; i++) {
                    // The loop polls once a second and exits early when the worker's finally
                    // clears the flag; an interrupt during the sleep ends shutdown at the outer
                    // catch.
                    Thread.sleep(1000);
                    LOGGER.info("等待备份任务完成中... {}/30秒", i + 1);
                }
                if (isBackupRunning) {
                    LOGGER.warn("备份任务仍在运行，强制关闭");
                    // Clearing the flag does not stop the worker thread; it only lets a later
                    // performBackup start another job.
                    isBackupRunning = false;
                }
            }
            
            // 关闭调度器
            if (scheduler != null && !scheduler.isShutdown()) {
                try {
                    scheduler.shutdownNow();
                    if (!scheduler.awaitTermination(10, TimeUnit.SECONDS)) {
                        LOGGER.warn("备份调度器未能在10秒内完全关闭");
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    LOGGER.warn("关闭备份调度器时被中断");
                }
            }
            
            LOGGER.info("GTOEX备份管理器已成功关闭");
        } catch (Exception e) {
            LOGGER.error("关闭GTOEX备份管理器时出错", e);
        }
    }
}
