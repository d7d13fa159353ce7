package com.talmetix.android.shared.util

import android.os.Environment
import java.io.File

/**
 * The device's storage volumes: the primary one ("sdCard", where Books/ lives) and the removable
 * one named by the system's SECONDARY_STORAGE variable ("externalSdCard"), if any.
 */
object ExternalStorage {
    @JvmStatic
    fun getSdCardPath(): String = Environment.getExternalStorageDirectory().path

    @JvmStatic
    fun getExternalStoragePath(): String =
        System.getenv("SECONDARY_STORAGE")?.split(File.pathSeparator)?.firstOrNull { it.isNotEmpty() } ?: ""

    @JvmStatic
    fun isExternalStorageAvailable(): Boolean = getExternalStoragePath().let { it.isNotEmpty() && File(it).canRead() }

    @JvmStatic
    fun getAllStorageLocations(): Map<String, File> {
        val locations = LinkedHashMap<String, File>()
        locations["sdCard"] = File(getSdCardPath())
        if (getExternalStoragePath().isNotEmpty()) {
            locations["externalSdCard"] = File(getExternalStoragePath())
        }
        return locations
    }

    /** The locations that can be read now. */
    @JvmStatic
    val allAvailableStorageLocations: Map<String, File>
        get() = getAllStorageLocations().filterValues { it.isDirectory && it.canRead() }
}
