// Stand-in for the net.watchoutforlava persistence library's PersistentObjectFactory: where the
// older app's serialized objects live (the application's files directory) and reading one back
// with Java serialization. Only the members the app calls.
package net.watchoutforlava.persistence

import android.content.Context
import java.io.File
import java.io.IOException
import java.io.ObjectInputStream

object PersistentObjectFactory {

    fun storageDirectory(): File {
        val application = Class.forName("android.app.ActivityThread")
            .getMethod("currentApplication")
            .invoke(null) as Context
        return application.filesDir
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    fun readObject(file: File): Any? {
        return ObjectInputStream(file.inputStream()).use { it.readObject() }
    }
}
