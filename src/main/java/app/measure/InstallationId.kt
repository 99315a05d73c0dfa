/*
 * Gives each app installation a stable random identifier. The first call writes a random UUID to a
 * file in the app's private files directory, and later calls read that file back. The result is
 * cached in memory for the rest of the process.
 */
package app.measure

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.util.UUID

object InstallationId {
    private const val FILE_NAME = "INSTALLATION"
    var cachedId: String? = null

    val fileName: String
        get() = FILE_NAME

    fun getDeviceId(context: Context): String {
        // Locking on the object stops two threads from both creating the file and caching
        // different ids.
        synchronized(InstallationId) {
            if (cachedId == null) {
                val installation = File(context.filesDir, fileName)
                try {
                    if (!installation.exists()) {
                        writeIdFile(installation)
                    }
                    cachedId = readIdFile(installation)
                } catch (e: Exception) {
                    // Any I/O failure is rethrown unchecked; the installationId extension turns it
                    // into null.
                    throw RuntimeException(e)
                }
            }
        }
        return cachedId!!
    }

    private fun readIdFile(installation: File): String {
        val f = RandomAccessFile(installation, "r")
        val bytes = ByteArray(f.length().toInt())
        f.readFully(bytes)
        f.close()
        return String(bytes)
    }

    fun writeIdFile(installation: File) {
        val out = FileOutputStream(installation)
        val id = UUID.randomUUID().toString()
        out.write(id.toByteArray())
        out.close()
    }
}
