/*
 * Builds a logback pipeline in code: it stops the current context, creates a rolling file appender
 * with a size- and time-based policy and a pattern encoder, wraps it in an async appender and
 * attaches that to the root logger. The policy and encoder are started before the file appender
 * starts, and the file appender before the async appender that feeds it.
 */
package com.stone.sara.lib.logtool

import ch.qos.logback.classic.AsyncAppender
import ch.qos.logback.classic.Logger
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.encoder.PatternLayoutEncoder
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.rolling.RollingFileAppender
import ch.qos.logback.core.rolling.SizeAndTimeBasedRollingPolicy
import ch.qos.logback.core.util.FileSize
import ch.qos.logback.core.util.StatusPrinter
import java.io.File
import org.slf4j.LoggerFactory

object LogTool {

    /**
     * @param logName 日志命名
     * @param singleLogSize 单个日志大小
     * @param totalLogsSize 总日志大小
     * @param logsFileDir 日志获取地址
     * @param encoderPattern 日志格式
     */
    fun configureLogbackDirectly(
        logName: String? = "log",
        singleLogSize: String = SINGLE_LOG_FILE_SIZE,
        totalLogsSize: String = TOTAL_LOG_FILES_CACHE_SIZE,
        logsFileDir: String,
        encoderPattern: String = SDCARD_LOG_ENCODER_PATTERN
    ) {

        val loggerContext = LoggerFactory.getILoggerFactory() as LoggerContext

        // 写入文件
        loggerContext.stop()
        val logFileDir = File(logsFileDir)

        val fileAppender = RollingFileAppender<ILoggingEvent>()
        fileAppender.isAppend = true // 日志是否追加到文件结尾,默认true， 如果是 false，那么每次重新启动都会清空文件
        fileAppender.context = loggerContext

        fileAppender.file = "$logFileDir/$logName.log" // 指定日志文件的名称
        ////////以下是滚动策略配置

        val rollingPolicy = SizeAndTimeBasedRollingPolicy<ILoggingEvent>().apply {
            // %d rolls files daily and %i numbers the pieces within a day, so with the defaults a
            // day's log splits into .0.log, .1.log and so on each time 5mb is reached.
            fileNamePattern = "$logFileDir/$logName.%d{yyyy-MM-dd}.%i.log" // 滚动后的文件名称
            maxHistory = 7 // 最多保留 7 天日志文件
            setMaxFileSize(FileSize.valueOf(singleLogSize))
            // The cap spans all archived files, so with the default sizes about eight full files
            // are kept.
            setTotalSizeCap(FileSize.valueOf(totalLogsSize))
            setParent(fileAppender)
            context = loggerContext
            start()
        }
        fileAppender.rollingPolicy = rollingPolicy


        // 日志格式配置
        val fileEncoder = PatternLayoutEncoder().apply {
            pattern = encoderPattern
            context = loggerContext
            start()
        }
        fileAppender.encoder = fileEncoder
        fileAppender.start()

        // 异步日志记录
        val asyncAppender = AsyncAppender().apply {
            context = loggerContext
            name = "ASYNC"
            // When the queue is full, events are dropped rather than blocking the logging thread.
            isNeverBlock = true
            addAppender(fileAppender)
            start()
        }

        // The root logger receives events from every named logger, including the per-tag loggers
        // used by the Timber tree.
        val log = LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME) as Logger
        log.apply {
            addAppender(asyncAppender)
        }

        StatusPrinter.print(loggerContext)// 打印 logback 自身的状态数据
    }

    /**
     * FileSize.valueOf parses these strings, so "5mb" means five megabytes.
     */
    private const val SINGLE_LOG_FILE_SIZE = "5mb"
    private const val TOTAL_LOG_FILES_CACHE_SIZE = "40mb"
    private const val SDCARD_LOG_ENCODER_PATTERN =
        "%d{MM-dd HH:mm:ss.SSS} [%thread] %-5level %logger{35} - %msg%n"

}
