/*
 * Gson helpers that walk nested keys, read primitives without throwing, and parse a lenient
 * top-level object.
 */
package com.example.configuradorcameras

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.stream.JsonReader
import java.io.IOException
import java.io.StringReader

/**
 * No keys returns the receiver; a missing key or non-object step gives null, so keys a,b on
 * {"a":1} is null.
 */
internal fun JsonObject.findPath(vararg keys: String): JsonElement? {
    var current: JsonElement? = this
    for (key in keys) {
        val obj = current as? JsonObject ?: return null
        // An explicit JSON null is found, so it comes back as JsonNull, not null.
        current = obj.get(key) ?: return null
    }
    return current
}

internal fun JsonElement.asStringOrNull(): String? =
    when {
        isJsonNull -> null
        else -> runCatching { asString }.getOrNull()
    }

internal fun JsonElement.asBooleanOrNull(): Boolean? =
    when {
        isJsonNull -> null
        else -> runCatching { asBoolean }.getOrNull()
    }

@Throws(IOException::class)
internal fun parseJsonObjectLenient(gson: Gson, json: String): JsonObject {
    // Lenient mode also accepts relaxed syntax such as unquoted names.
    val reader = JsonReader(StringReader(json)).apply { isLenient = true }
    return (gson.fromJson<JsonElement>(reader, JsonElement::class.java) as? JsonObject)
        ?: throw IOException("Config response is not a JSON object")
}
