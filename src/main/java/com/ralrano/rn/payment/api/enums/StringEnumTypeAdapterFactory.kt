/*
 * Gson factory that writes enums implementing StringValueEnum as their value string and reads them
 * back by matching that string. For any other type create returns null, so Gson moves on to its
 * other adapters. For a matching enum it fetches the constant array once, and the returned adapter
 * searches that array on every read.
 */
package com.ralrano.rn.payment.api.enums

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class StringEnumTypeAdapterFactory : TypeAdapterFactory {

    /**
     * Enums must implement this for the factory to handle them; value is the JSON string for each
     * constant.
     */
    interface StringValueEnum {
        val value: String
    }

    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val rawType = type.rawType
        if (!rawType.isEnum || !StringValueEnum::class.java.isAssignableFrom(rawType))
            return null

        val enumConstants = rawType.enumConstants
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T?) {
                if (value == null)
                    out.nullValue()
                else
                    out.value((value as StringValueEnum).value)
            }

            override fun read(input: JsonReader): T? {
                // A JSON null is consumed and read as Kotlin null; without nextNull the reader
                // would stay on the null token.
                if (input.peek() == JsonToken.NULL) {
                    input.nextNull()
                    return null
                }

                val value = input.nextString()
                // unknown values fall back to a default constant instead of null
                @Suppress("UNCHECKED_CAST")
                return (enumConstants.find { (it as StringValueEnum).value == value } ?: enumConstants.last()) as T?
            }
        }
    }
}
