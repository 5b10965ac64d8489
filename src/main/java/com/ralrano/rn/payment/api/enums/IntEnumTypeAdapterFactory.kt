/*
 * Gson asks this factory for an adapter per type; it answers only for enums that implement
 * IntValueEnum, writing each constant as its value and reading a number back by matching values
 * over the constants in declaration order.
 */
package com.ralrano.rn.payment.api.enums

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Twin of StringEnumTypeAdapterFactory for enums carrying an int value.
 */
class IntEnumTypeAdapterFactory : TypeAdapterFactory {

    interface IntValueEnum {
        val value: Int
    }

    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val rawType = type.rawType
        // Returning null lets Gson move on to its other factories, so ordinary enums keep their
        // default name-based handling.
        if (!rawType.isEnum || !IntValueEnum::class.java.isAssignableFrom(rawType))
            return null

        // Unknown ints map to the last constant, as in the string twin.
        val enumConstants = rawType.enumConstants
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T?) {
                if (value == null)
                    out.nullValue()
                else
                    out.value((value as IntValueEnum).value.toLong())
            }

            override fun read(input: JsonReader): T? {
                if (input.peek() == JsonToken.NULL) {
                    input.nextNull()
                    return null
                }

                // With constants valued 1, 2 and 99, reading 5 yields the constant valued 99;
                // nextInt throws on a non-integer token.
                val value = input.nextInt()
                @Suppress("UNCHECKED_CAST")
                return (enumConstants.find { (it as IntValueEnum).value == value } ?: enumConstants.last()) as T?
            }
        }
    }
}
