/*
 * Sets out the cache-expiration database with its expiration-registry queries and transaction
 * support. Both the schema and new instances are handed off to extension functions on the
 * interface's class, so callers never name the internal implementation.
 */
package com.m2f.archer.sqldelight

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.m2f.archer.ExpirationRegistryQueries
import com.m2f.archer.sqldelight.database.getSchema
import com.m2f.archer.sqldelight.database.newInstance

public interface CacheExpirationDatabase : Transacter {
  public val expirationRegistryQueries: ExpirationRegistryQueries

  public companion object {
    /**
     * Is a getter, so each read goes back through getSchema and gets the single schema object
     * rather than a stored copy.
     */
    public val Schema: SqlSchema<QueryResult.Value<Unit>>
      get() = CacheExpirationDatabase::class.getSchema()

    /**
     * Lets callers write CacheExpirationDatabase(driver) to get a working instance over an open
     * driver.
     */
    public operator fun invoke(driver: SqlDriver): CacheExpirationDatabase =
        CacheExpirationDatabase::class.newInstance(driver)
  }
}
