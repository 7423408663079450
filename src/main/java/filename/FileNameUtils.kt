package filename

import java.security.MessageDigest

/**
 * File names for downloaded pictures: a picture's address becomes a name that is safe on any file
 * system and the same each time, so a picture saved once is found again by its address.
 */
object FileNameUtils {
    @JvmStatic
    fun encode(url: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(url.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }
}
