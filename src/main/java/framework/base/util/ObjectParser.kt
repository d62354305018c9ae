package framework.base.util

import android.content.Context
import com.google.api.client.util.Key
import framework.base.ConfigChain
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

/**
 * Parses a plist raw resource into a model whose fields carry @Key annotations naming their
 * plist keys (the appconfig models): dictionaries become nested models, arrays lists, and the
 * plist's string values are converted to String, Int or Boolean fields. Keys the plist lacks
 * leave their field unset; fields without @Key are not touched.
 */
class ObjectParser(private val context: Context) {

    fun <T> parse(rawId: Int, clazz: Class<T>): T {
        val map = ConfigChain(context).generate(rawId).properties
            ?: throw IllegalArgumentException("Raw resource $rawId holds no plist dictionary")
        return toObject(map, clazz)
    }

    private fun <T> toObject(map: Map<*, *>, clazz: Class<T>): T {
        val instance = clazz.getDeclaredConstructor().newInstance()
        for (field in clazz.declaredFields) {
            val key = field.getAnnotation(Key::class.java) ?: continue
            val name = if (key.value == "##default") field.name else key.value
            val value = map[name] ?: continue
            field.isAccessible = true
            field.set(instance, convert(value, field.genericType))
        }
        return instance
    }

    private fun convert(value: Any, type: Type): Any? {
        if (type is WildcardType) return convert(value, type.upperBounds[0])
        if (type is ParameterizedType && List::class.java.isAssignableFrom(type.rawType as Class<*>)) {
            return (value as List<*>).map { convert(it!!, type.actualTypeArguments[0]) }
        }
        return when (type) {
            String::class.java -> value.toString()
            Int::class.javaPrimitiveType, Int::class.javaObjectType -> value.toString().toInt()
            Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> value.toString().toBoolean()
            is Class<*> -> if (value is Map<*, *>) toObject(value, type) else value
            else -> value
        }
    }
}
