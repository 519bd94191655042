/*
 * Writes a plain-text report comparing two PerformanceTestResult snapshots, one taken before
 * optimization and one after, into a new timestamped file under the performance-reports directory.
 * generateReport is the only entry point. It prints both snapshots, derives the differences and
 * relative changes, then appends a fixed summary that does not depend on the inputs.
 * PerformanceTestResult is an immutable holder that is filled once in its constructor and only
 * read here. I/O failures are logged and swallowed, so callers get no signal that the file was not
 * written.
 */
package com.galberen.gtoex.backup;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 备份系统性能测试报告
 */
public class GtoexBackupPerformanceReport {
    private static final Logger LOGGER = LoggerFactory.getLogger(GtoexBackupPerformanceReport.class);
    /**
     * Relative path, so the directory is created under whatever the process's working directory
     * is.
     */
    private static final String REPORT_DIR = "performance-reports";
    
    /**
     * 生成性能测试报告
     */
    public static void generateReport(PerformanceTestResult beforeOptimization, 
                                     PerformanceTestResult afterOptimization) {
        // Only IOException is caught. A null argument raises NullPointerException out of this
        // method after the header has already gone into the file, which leaves a partial report
        // behind.
        try {
            // 创建报告目录
            Path reportDir = Files.createDirectories(Path.of(REPORT_DIR));
            
            // 生成报告文件名
            String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
            // The name pattern contains no colons. Two reports within the same second resolve to
            // the same path, and FileWriter then truncates the earlier file.
            Path reportFile = reportDir.resolve("backup-performance-report-" + timestamp + ".txt");
            
            // 写入报告内容
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(reportFile.toFile()))) {
                writer.write("==============================================\n");
                writer.write("GTOEX 备份系统性能测试报告\n");
                writer.write("==============================================\n");
                writer.write("生成时间: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\n");
                writer.write("==============================================\n\n");
                
                // 优化前性能数据
                writer.write("=== 优化前性能数据 ===\n");
                writer.write("执行时间: " + beforeOptimization.getExecutionTime() + " ms\n");
                writer.write("内存使用: " + beforeOptimization.getMemoryUsage() + " MB\n");
                writer.write("CPU使用率: " + String.format("%.2f", beforeOptimization.getCpuUsage()) + "%\n");
                writer.write("系统响应时间: " + beforeOptimization.getResponseTime() + " ms\n");
                writer.write("备份文件大小: " + beforeOptimization.getBackupSize() + " MB\n\n");
                
                // 优化后性能数据
                writer.write("=== 优化后性能数据 ===\n");
                writer.write("执行时间: " + afterOptimization.getExecutionTime() + " ms\n");
                writer.write("内存使用: " + afterOptimization.getMemoryUsage() + " MB\n");
                writer.write("CPU使用率: " + String.format("%.2f", afterOptimization.getCpuUsage()) + "%\n");
                writer.write("系统响应时间: " + afterOptimization.getResponseTime() + " ms\n");
                writer.write("备份文件大小: " + afterOptimization.getBackupSize() + " MB\n\n");
                
                // 性能对比
                writer.write("=== 性能对比 ===\n");
                
                // 执行时间对比
                long timeDiff = beforeOptimization.getExecutionTime() - afterOptimization.getExecutionTime();
                // Relative change against the before value: 2000 ms before and 1500 ms after gives
                // 500 ms and 25.00%, and a slower run gives a negative value. The division is
                // floating point, so a before value of 0 yields Infinity or NaN (for 0/0) instead
                // of throwing.
                double timeImprovement = (double) timeDiff / beforeOptimization.getExecutionTime() * 100;
                writer.write("执行时间改善: " + timeDiff + " ms (" + String.format("%.2f", timeImprovement) + "%)\n");
                
                // 内存使用对比
                long memoryDiff = beforeOptimization.getMemoryUsage() - afterOptimization.getMemoryUsage();
                // Same formula as execution time, e.g. 400 MB before and 300 MB after gives 100 MB
                // and 25.00%.
                double memoryImprovement = (double) memoryDiff / beforeOptimization.getMemoryUsage() * 100;
                writer.write("内存使用改善: " + memoryDiff + " MB (" + String.format("%.2f", memoryImprovement) + "%)\n");
                
                // CPU使用率对比
                double cpuDiff = beforeOptimization.getCpuUsage() - afterOptimization.getCpuUsage();
                // CPU is reported as a plain difference in percentage points, not relative to the
                // before value: 60.50 before and 40.25 after prints 20.25%.
                writer.write("CPU使用率改善: " + String.format("%.2f", cpuDiff) + "%\n");
                
                // 系统响应时间对比
                long responseDiff = beforeOptimization.getResponseTime() - afterOptimization.getResponseTime();
                // Same relative formula again; backup size is printed above but gets no comparison
                // line.
                double responseImprovement = (double) responseDiff / beforeOptimization.getResponseTime() * 100;
                writer.write("系统响应时间改善: " + responseDiff + " ms (" + String.format("%.2f", responseImprovement) + "%)\n\n");
                
                // 优化措施总结
                writer.write("=== 优化措施总结 ===\n");
                // Everything from here to the end is fixed text, written unchanged for any input.
                writer.write("1. 优化文件系统操作，减少I/O开销\n");
                writer.write("   - 使用单次遍历替代两次遍历，减少文件系统操作\n");
                writer.write("   - 增大缓冲区大小（64KB），减少I/O次数\n");
                writer.write("   - 每处理1MB数据后短暂休眠，避免I/O阻塞\n");
                writer.write("2. 优化内存使用，避免内存占用过高\n");
                writer.write("   - 使用带资源管理的流，减少内存占用\n");
                writer.write("   - 避免使用不必要的原子变量\n");
                writer.write("3. 实现后台执行机制和资源调度策略\n");
                writer.write("   - 使用CompletableFuture在后台线程执行备份操作\n");
                writer.write("   - 设置线程优先级为低，减少对系统的影响\n");
                writer.write("   - 添加备份任务状态管理，避免并发执行\n");
                writer.write("4. 优化日志记录和通知机制\n");
                writer.write("   - 减少日志输出频率，每500个文件输出一次进度\n");
                writer.write("   - 提供更清晰的用户通知，说明备份在后台处理\n");
                writer.write("5. 添加性能监控和资源限制\n");
                writer.write("   - 记录详细的性能统计信息\n");
                writer.write("   - 添加备份任务超时处理\n");
                writer.write("   - 提供备份进度和速度信息\n");
                writer.write("==============================================\n");
                writer.write("报告生成完成\n");
                writer.write("==============================================\n");
            }
            
            // Logged after try-with-resources has closed and flushed the writer, so the logged
            // path names a complete file.
            LOGGER.info("性能测试报告生成完成: {}", reportFile);
        } catch (IOException e) {
            // The failure is only logged; no exception or status reaches the caller.
            LOGGER.error("生成性能测试报告失败", e);
        }
    }
    
    /**
     * 性能测试结果
     */
    public static class PerformanceTestResult {
        /**
         * Units follow the report labels: milliseconds for the two times, megabytes for memory and
         * backup size, percent for CPU.
         */
        private final long executionTime;
        private final long memoryUsage;
        private final double cpuUsage;
        private final long responseTime;
        private final long backupSize;
        
        /**
         * Stores values without checks, so zero or negative numbers reach the divisions and
         * formatting in generateReport unchanged.
         */
        public PerformanceTestResult(long executionTime, long memoryUsage, double cpuUsage, 
                                   long responseTime, long backupSize) {
            this.executionTime = executionTime;
            this.memoryUsage = memoryUsage;
            this.cpuUsage = cpuUsage;
            this.responseTime = responseTime;
            this.backupSize = backupSize;
        }
        
        public long getExecutionTime() {
            return executionTime;
        }
        
        public long getMemoryUsage() {
            return memoryUsage;
        }
        
        public double getCpuUsage() {
            return cpuUsage;
        }
        
        public long getResponseTime() {
            return responseTime;
        }
        
        public long getBackupSize() {
            return backupSize;
        }
    }
}
