package crypto

import java.security.MessageDigest

/** The MD5 digest of the string's UTF-8 bytes, as 32 lower-case hex digits (used as a file name). */
fun String.md5(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
