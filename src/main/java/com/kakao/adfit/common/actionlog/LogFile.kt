/*
 * Stores one DailyLog as a text file named adfit.sal in the app cache folder. write rebuilds the
 * whole file from the log, and read loads it back through parse. A missing or malformed file
 * yields a fresh log for the current time. The file holds an app id line, a version line and the
 * date line, then one ad-unit line per unit with action=count pairs.
 */
package com.kakao.adfit.common.actionlog

import android.content.Context
import com.kakao.adfit.common.report.ErrorReporter
import com.kakao.adfit.common.util.Clock
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.InputStreamReader
import java.io.OutputStreamWriter

internal class LogFile(context: Context, private val clock: Clock = Clock.getDefault()) {

    private val file = File(context.cacheDir, "adfit.sal")

    /**
     * A file that does not exist yet is usable when its folder can be written, so it is made on
     * the first write.
     */
    fun isAvailable(): Boolean =
        if (file.exists()) file.canRead() && file.canWrite() else file.parentFile?.canWrite() == true

    fun read(): DailyLog {
        val lines = mutableListOf<String>()
        try {
            BufferedReader(InputStreamReader(file.inputStream(), Charsets.UTF_8)).use { reader ->
                lines.addAll(reader.readLines())
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        // A missing or unreadable file leaves lines empty, so parse answers null and a new empty
        // log is made.
        return parse(lines) ?: DailyLog(clock.currentTimeMillis())
    }

    fun delete() {
        if (file.exists()) {
            file.delete()
        }
    }

    fun write(log: DailyLog) {
        val contents = StringBuilder()
        // Layout: two fixed header lines, then the date, then lines like unit1#click=12,show=24,
        // with a trailing comma. Ids are assumed to contain no '#', '=' or ','.
        contents.append(HEADER_APP_ID).appendln()
        contents.append(HEADER_VERSION).appendln()
        contents.append(log.date).appendln()
        for ((adUnitId, allActions) in log.counts) {
            contents.append(adUnitId).append("#")
            for ((actionId, count) in allActions) {
                contents.append(actionId).append("=")
                contents.append(count).append(",")
            }
            contents.appendln()
        }
        try {
            // Creates the cache folder when it is absent. A failed write is dropped without a
            // report.
            if (!file.exists() && !file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            BufferedWriter(OutputStreamWriter(file.outputStream(), Charsets.UTF_8)).use { writer ->
                writer.write(contents.toString())
            }
        } catch (t: Throwable) {
            // Save fail
        }
    }

    fun parse(lines: List<String>?): DailyLog? {
        // [com.kakao.adfit.ads, 1.1.0, yyyy-MM-dd]
        //    adUnit1#click=12,show=24,error=2,
        //    adUnit2#click=2,show=4,error=0,
        if (lines == null || lines.size <= 3) return null
        if (lines[0] != HEADER_APP_ID) return null
        if (lines[1] != HEADER_VERSION) return null
        val date = DateKey(lines[2])
        if (!date.isValid()) return null

        val model = DailyLog(date)
        try {
            // Header lines are scanned too, but they hold no '#', so they are skipped. A later
            // line for the same ad unit replaces the earlier one.
            for (line in lines) {
                val units = line.split("#")
                if (units.size <= 1) continue
                val adUnitId = units[0]
                val actionText = units[1]
                if (adUnitId.isBlank() || actionText.isBlank()) continue
                // click=12,show=2,
                val actionsWithCounts = actionText.split(",")

                val countEntries = DailyLog.ActionCounts()

                actionsWithCounts.forEach { action ->
                    // click=12
                    val actionWithCount = action.split("=")
                    // The empty piece after the trailing comma splits into one part and is skipped
                    // here. Counts are kept as text without checking that they are numbers.
                    if (actionWithCount.size <= 1) return@forEach
                    if (actionWithCount[0].isBlank() || actionWithCount[1].isBlank()) return@forEach
                    val actionId = actionWithCount[0]
                    val count = actionWithCount[1]
                    countEntries[actionId] = count
                }
                if (countEntries.size > 0) {
                    model.counts[adUnitId] = countEntries
                }
            }
        } catch (t: Throwable) {
            ErrorReporter.getInstance().report(t)
        }
        return model
    }

    companion object {

        private const val HEADER_APP_ID = "com.kakao.adfit.ads"
        private const val HEADER_VERSION = "1.1.0"
    }
}
