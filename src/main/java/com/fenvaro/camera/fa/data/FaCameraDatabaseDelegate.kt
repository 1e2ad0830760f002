/*
 * Lazily builds a single Room database per delegate instance and returns it for whichever Context
 * reads the property.
 */
package com.fenvaro.camera.fa.data

import android.content.Context
import androidx.room.Room
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class FaCameraDatabaseDelegate : ReadOnlyProperty<Context, FaCameraDatabase> {

    @Volatile
    private var database: FaCameraDatabase? = null
    private val lock = Any()

    override fun getValue(thisRef: Context, property: KProperty<*>): FaCameraDatabase {
        // The first null check skips the lock once the database exists; the second, inside the
        // lock, stops two threads that both saw null from building two databases.
        return database ?: synchronized(lock) {
            // applicationContext keeps the database from holding on to the Context that happened
            // to read it first.
            database ?: Room.databaseBuilder(
                thisRef.applicationContext,
                FaCameraDatabase::class.java,
                "database-facamera"
            ).build().also {
                database = it
            }
        }!!
    }
}
