/*
 * Keeps launcher settings in a Preferences DataStore named "settings": a card string, whether to
 * remember it, a clean-on-start flag and a driver type. Each read maps the stored preferences to a
 * Flow with a default, and each write is a suspend edit.
 */
package com.jalrato.launcher.data

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

val Context.dataStore by preferencesDataStore("settings")

object Prefs {
    private val KEY_CARD              = stringPreferencesKey("card")
    private val KEY_REMEMBER_CARD     = booleanPreferencesKey("remember_card")
    private val KEY_CLEAN_ON_START    = booleanPreferencesKey("clean_on_start")
    private val KEY_DRIVER_TYPE       = intPreferencesKey("driver_type")

    // Readers and setDriverType both check against this set.
    val DRIVER_TYPES = setOf(4, 5, 6)
    const val DEFAULT_DRIVER_TYPE = 4

    // Emits an empty string when no card is stored, including after setCard with remember false.
    fun cardFlow(ctx: Context): Flow<String> =
        ctx.dataStore.data.map { it[KEY_CARD] ?: "" }

    // Defaults to true when never set.
    fun rememberCardFlow(ctx: Context): Flow<Boolean> =
        ctx.dataStore.data.map { it[KEY_REMEMBER_CARD] ?: true }

    fun cleanOnStartFlow(ctx: Context): Flow<Boolean> =
        ctx.dataStore.data.map { it[KEY_CLEAN_ON_START] ?: true }

    // Stored values outside DRIVER_TYPES fall back to the default
    fun driverTypeFlow(ctx: Context): Flow<Int> =
        ctx.dataStore.data.map { (it[KEY_DRIVER_TYPE] ?: DEFAULT_DRIVER_TYPE)
            .takeIf { v -> v in DRIVER_TYPES } ?: DEFAULT_DRIVER_TYPE }

    suspend fun setCard(ctx: Context, card: String, remember: Boolean) {
        ctx.dataStore.edit {
            it[KEY_REMEMBER_CARD] = remember
            // Remember and card change in one edit, so a card is never kept while remember is
            // false, and forgetting deletes any earlier card.
            if (remember) it[KEY_CARD] = card
            else it.remove(KEY_CARD)
        }
    }

    suspend fun setCleanOnStart(ctx: Context, clean: Boolean) {
        ctx.dataStore.edit { it[KEY_CLEAN_ON_START] = clean }
    }

    suspend fun setDriverType(ctx: Context, type: Int) {
        // Throws IllegalArgumentException before editing, so for example 7 writes nothing.
        require(type in DRIVER_TYPES) { "driverType 必须 $DRIVER_TYPES, 收到 $type" }
        ctx.dataStore.edit { it[KEY_DRIVER_TYPE] = type }
    }
}
