@file:JvmName("CacheExpirationDatabaseImplKt")

package com.m2f.archer.sqldelight.database

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.m2f.archer.sqldelight.CacheExpirationDatabase
import kotlin.reflect.KClass

public fun KClass<CacheExpirationDatabase>.getSchema(): SqlSchema<QueryResult.Value<Unit>> =
    CacheExpirationDatabaseImpl.Schema

internal fun KClass<CacheExpirationDatabase>.newInstance(driver: SqlDriver):
    CacheExpirationDatabase = CacheExpirationDatabaseImpl(driver)
