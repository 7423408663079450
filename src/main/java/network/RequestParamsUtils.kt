package network

import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.File

/**
 * Turns a form (e.g. the add-goods and edit-goods forms) into the parts of a multipart request
 * (ApiService.addGoods / updateGoods, @PartMap). A File, or each File of an array or list, becomes a
 * file part named by its key; any other value becomes a text part; null values are left out.
 */
object RequestParamsUtils {
    private val TEXT = MediaType.parse("text/plain; charset=utf-8")

    @JvmStatic
    fun toRequestBodyMap(params: Map<String, Any?>): MutableMap<String, RequestBody> {
        val parts = LinkedHashMap<String, RequestBody>()
        params.forEach { (key, value) ->
            when (value) {
                null -> Unit
                is File -> addFile(parts, key, value)
                is Array<*> -> value.forEach { if (it is File) addFile(parts, key, it) }
                is Iterable<*> -> value.forEach { if (it is File) addFile(parts, key, it) }
                else -> parts[key] = RequestBody.create(TEXT, value.toString())
            }
        }
        return parts
    }

    // Retrofit writes a part's key into Content-Disposition as name="<key>", so the key carries the
    // file name too; each file gets its own key.
    private fun addFile(parts: MutableMap<String, RequestBody>, key: String, file: File) {
        val type = MediaType.parse(if (file.name.endsWith(".png", true)) "image/png" else "image/jpeg")
        var gap = " "
        while (parts.containsKey("$key\";${gap}filename=\"${file.name}")) gap += " "
        parts["$key\";${gap}filename=\"${file.name}"] = RequestBody.create(type, file)
    }
}
