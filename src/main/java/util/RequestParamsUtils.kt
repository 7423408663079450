package util

import java.io.File
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Turns form values into Retrofit @PartMap parts: text values become text/plain parts, files become
 * file parts (a key `name"; filename="file.jpg` names the file), and an array or list of files
 * becomes one part per file under the same form name. Null values are left out.
 */
object RequestParamsUtils {

    private val TEXT = MediaType.parse("text/plain; charset=utf-8")
    private val FILE = MediaType.parse("application/octet-stream")

    @JvmStatic
    fun toRequestBodyMap(params: Map<String, Any?>): Map<String, RequestBody> {
        val parts = LinkedHashMap<String, RequestBody>()
        for ((name, value) in params) {
            when (value) {
                null -> Unit
                is File -> putFile(parts, name, value)
                is Array<*> -> value.filterIsInstance<File>().forEach { putFile(parts, name, it) }
                is Iterable<*> -> value.filterIsInstance<File>().forEach { putFile(parts, name, it) }
                else -> parts[name] = RequestBody.create(TEXT, value.toString())
            }
        }
        return parts
    }

    private fun putFile(parts: MutableMap<String, RequestBody>, name: String, file: File) {
        var gap = " "
        while (parts.containsKey("$name\";${gap}filename=\"${file.name}")) gap += " "
        parts["$name\";${gap}filename=\"${file.name}"] = RequestBody.create(FILE, file)
    }
}
