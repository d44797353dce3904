/*
 * Implements the cache-expiration database over a SqlDriver. The Schema object builds the single
 * ExpirationRegistry table, and the two extension functions at the end return this schema and new
 * instances to the public interface.
 */
package com.m2f.archer.sqldelight.database

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.m2f.archer.ExpirationRegistryQueries
import com.m2f.archer.sqldelight.CacheExpirationDatabase
import kotlin.reflect.KClass

internal class CacheExpirationDatabaseImpl(
  driver: SqlDriver,
) : TransacterImpl(driver), CacheExpirationDatabase {
  /**
   * Built once per database from the same driver used for transactions, so its queries join
   * transactions opened here.
   */
  public override val expirationRegistryQueries: ExpirationRegistryQueries = ExpirationRegistryQueries(driver)

  public object Schema : SqlSchema<QueryResult.Value<Unit>> {
    // The driver compares this number with the stored one to choose between create and migrate.
    public override val version: Long
      get() = 1

    // Rows are unique per (key, hash) pair, so one key may appear several times with different
    // hashes. The 0 tells the driver there are no bound parameters.
    public override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      driver.execute(null, """
          |CREATE TABLE ExpirationRegistry (
          |    key TEXT NOT NULL,
          |    hash INTEGER NOT NULL,
          |    name TEXT NOT NULL,
          |    instant TEXT NOT NULL,
          |    whenCreated TEXT NOT NULL,
          |    PRIMARY KEY(key, hash)
          |)
          """.trimMargin(), 0)
      return QueryResult.Unit
    }

    // Returns at once without running any statements, whatever oldVersion and newVersion are
    // passed.
    public override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> = QueryResult.Unit
  }
}

/**
 * Backs CacheExpirationDatabase.Schema.
 */
public fun KClass<CacheExpirationDatabase>.getSchema(): SqlSchema<QueryResult.Value<Unit>> =
    CacheExpirationDatabaseImpl.Schema

/**
 * Backs CacheExpirationDatabase(driver), giving a fresh implementation per call.
 */
internal fun KClass<CacheExpirationDatabase>.newInstance(driver: SqlDriver):
    CacheExpirationDatabase = CacheExpirationDatabaseImpl(driver)
