/*
 * Opens the Android SQLite driver for the cache-expiration database through the shared application
 * context.
 */
package com.m2f.archer.data.storage

import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import com.m2f.archer.sqldelight.CacheExpirationDatabase
import com.m2f.archer.startup.applicationContext

internal class DatabaseDriverFactory {
    companion object {
        /**
         * Adds ".db" to the name, so "cache" opens the file cache.db; a new file gets its table
         * from the schema's create.
         */
        fun createDriver(databaseName: String): SqlDriver =
            AndroidSqliteDriver(CacheExpirationDatabase.Schema, applicationContext, "$databaseName.db")
    }
}
