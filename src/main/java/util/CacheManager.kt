package util

import android.content.Context
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * A small object cache kept in the app's cache folder: put stores a Serializable value under a key
 * (null removes it), get reads it back (null when absent or unreadable).
 */
class CacheManager private constructor(context: Context) {

    private val dir = File(context.applicationContext.cacheDir, "object_cache").apply { mkdirs() }

    private fun file(key: String) = File(dir, key.hashCode().toString(16) + ".obj")

    fun put(key: String, value: Serializable?) {
        val f = file(key)
        if (value == null) {
            f.delete()
            return
        }
        ObjectOutputStream(f.outputStream()).use { it.writeObject(value) }
    }

    fun get(key: String): Any? {
        val f = file(key)
        if (!f.exists()) return null
        return try {
            f.inputStream().use { input -> ObjectInputStream(input).use { it.readObject() } }
        } catch (e: Exception) {
            null
        }
    }

    fun remove(key: String) {
        file(key).delete()
    }

    companion object {
        @Volatile
        private var instance: CacheManager? = null

        @JvmStatic
        fun getInstance(context: Context): CacheManager =
            instance ?: synchronized(this) { instance ?: CacheManager(context).also { instance = it } }
    }
}
