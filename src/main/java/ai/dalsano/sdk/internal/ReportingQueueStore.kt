/*
 * Keeps the reporting queue as UTF-8 text in an AtomicFile under
 * noBackupFilesDir/dalsano-reporting/<scope>, with a separate file beside it for a corrupt queue.
 * readQueue returns null when no queue file exists yet. writeQueue creates the directory when
 * needed and goes through AtomicFile's start, finish and fail steps.
 */
package ai.dalsano.sdk.internal

import android.content.Context
import android.util.AtomicFile
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

class ReportingQueueStore(context: Context, scope: String) {
    internal val queueDirectory: File
    internal val queueFile: AtomicFile
    internal val corruptQueueFile: AtomicFile

    init {
        val noBackupDir = context.applicationContext.noBackupFilesDir
        // scope must be exactly 64 lowercase hex characters, so it forms one path segment.
        // Anything else throws IllegalArgumentException before any file is touched.
        require(Regex("[a-f0-9]{64}").matches(scope))
        queueDirectory = File(noBackupDir, "dalsano-reporting/$scope")
        queueFile = AtomicFile(File(queueDirectory, "queue.json"))
        corruptQueueFile = AtomicFile(File(queueDirectory, "queue.corrupt.json"))
    }

    internal fun readQueue(): String? =
        try {
            // AtomicFile.openRead restores from its backup if a previous write was interrupted, so
            // this sees either the old or the new contents.
            queueFile.openRead().bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (_: FileNotFoundException) {
            null
        }

    /**
     * Takes the target file as a parameter so the same routine can write queueFile or
     * corruptQueueFile.
     */
    internal fun writeQueue(file: AtomicFile, queue: String) {
        if (!queueDirectory.exists() && !queueDirectory.mkdirs()) {
            throw IOException("Could not create reporting queue directory")
        }
        val stream = file.startWrite()
        try {
            stream.write(queue.toByteArray(Charsets.UTF_8))
            file.finishWrite(stream)
        } catch (throwable: Throwable) {
            file.failWrite(stream)
            throw throwable
        }
    }

}
