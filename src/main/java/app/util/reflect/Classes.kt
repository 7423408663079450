/*
 * Returns the Java class that holds a Kotlin class's values as objects: reference types come back
 * unchanged and primitives get their wrapper, so Int::class yields java.lang.Integer, not int.
 */
package app.util.reflect

import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST")
fun <T:Any> KClass<T>.toWrapperClass():Class<T> {
    val clazz = java
    if (!clazz.isPrimitive) {
        return clazz
    }
    val type = clazz.name
    // The final cast to Class<T> is unchecked, which is why the warning is suppressed above.
    return when (type) {
        "int" -> Int::class.javaObjectType
        "long" -> Long::class.javaObjectType
        "short" -> Short::class.javaObjectType
        "byte" -> Byte::class.javaObjectType
        "float" -> Float::class.javaObjectType
        "double" -> Double::class.javaObjectType
        "boolean" -> Boolean::class.javaObjectType
        "char" -> Char::class.javaObjectType
        "void" -> Void::class.java
        else -> clazz
    } as Class<T>
}
