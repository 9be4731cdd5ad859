/*
 * Stores a JSON reporting queue for each scope under the app's no-backup files directory. It goes
 * through AtomicFile, so each write either replaces the whole file or fails and leaves the old one
 * in place.
 */
package ai.dalsano.sdk.internal

import android.content.Context
import android.util.AtomicFile
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

internal class ReportingQueue(context: Context, scope: String) {
	val directory: File
	val queueFile: AtomicFile
	val corruptFile: AtomicFile

	init {
		val base = context.applicationContext.noBackupFilesDir
		// The scope must be exactly 64 lowercase hex characters, or IllegalArgumentException is
		// thrown, so it always forms a single directory name.
		require(scope.matches(Regex("[a-f0-9]{64}")))
		val directory = File(base, "dalsano-reporting/$scope")
		this.directory = directory
		queueFile = AtomicFile(File(directory, "queue.json"))
		corruptFile = AtomicFile(File(directory, "queue.corrupt.json"))
	}

	/**
	 * A missing file gives null, and any other read error propagates.
	 */
	fun readQueue(): String? = try {
		queueFile.openRead().bufferedReader(Charsets.UTF_8).use { it.readText() }
	} catch (_: FileNotFoundException) {
		null
	}

	fun writeQueue(file: AtomicFile, json: String) {
		// The directory is created lazily on the first write.
		if (!directory.exists() && !directory.mkdirs()) throw IOException("Could not create reporting queue directory")
		val stream = file.startWrite()
		try {
			stream.write(json.toByteArray(Charsets.UTF_8))
			file.finishWrite(stream)
		} catch (e: Throwable) {
			file.failWrite(stream)
			throw e
		}
	}
}
