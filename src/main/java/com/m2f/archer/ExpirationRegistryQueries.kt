/*
 * Reads, upserts and deletes ExpirationRegistry rows matched by a key string and a hash through a
 * SQLDelight SqlDriver. getInstant returns a lazy Query that maps each row's five columns through
 * a caller mapper, or into ExpirationRegistry by default. Both writes run a bound statement, then
 * notify listeners of the ExpirationRegistry table, so observed getInstant queries re-run after
 * each change.
 */
package com.m2f.archer

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class ExpirationRegistryQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Columns are read by position and forced non-null, so the table's column order must be key,
   * hash, name, instant, whenCreated; a null column throws NullPointerException.
   */
  public fun <T : Any> getInstant(
    key: String,
    hash: Long,
    mapper: (
      key: String,
      hash: Long,
      name: String,
      instant: String,
      whenCreated: String,
    ) -> T
  ): Query<T> = GetInstantQuery(key, hash) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!
    )
  }

  public fun getInstant(key: String, hash: Long): Query<ExpirationRegistry> = getInstant(key, hash)
      { key_, hash_, name, instant, whenCreated ->
    ExpirationRegistry(
      key_,
      hash_,
      name,
      instant,
      whenCreated
    )
  }

  public fun insertInstant(
    key: String,
    hash: Long,
    name: String,
    instant: String,
    whenCreated: String,
  ) {
    // OR REPLACE overwrites a row that conflicts on a unique constraint instead of failing.
    driver.execute(657443409, """
        |INSERT OR REPLACE INTO ExpirationRegistry(key, hash, name, instant, whenCreated)
        |VALUES (?, ?, ?, ?, ?)
        """.trimMargin(), 5) {
          bindString(0, key)
          bindLong(1, hash)
          bindString(2, name)
          bindString(3, instant)
          bindString(4, whenCreated)
        }
    // Emitting the table name wakes every listener that GetInstantQuery registered under that
    // name.
    notifyQueries(657443409) { emit ->
      emit("ExpirationRegistry")
    }
  }

  public fun deleteInstant(key: String, hash: Long) {
    driver.execute(964178719, """DELETE FROM ExpirationRegistry WHERE key = ? AND hash = ?""", 2) {
      bindString(0, key)
      bindLong(1, hash)
    }
    notifyQueries(964178719) { emit ->
      emit("ExpirationRegistry")
    }
  }

  /**
   * Listeners attach to the whole table, so any insert or delete notifies them, whatever key or
   * hash they hold.
   */
  private inner class GetInstantQuery<out T : Any>(
    public val key: String,
    public val hash: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ExpirationRegistry", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ExpirationRegistry", listener = listener)
    }

    /**
     * The two placeholders take key and hash in order; the caller's mapper walks the resulting
     * cursor.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-278830878, """SELECT * FROM ExpirationRegistry WHERE key = ? AND hash = ?""", mapper, 2) {
      bindString(0, key)
      bindLong(1, hash)
    }

    override fun toString(): String = "ExpirationRegistry.sq:getInstant"
  }
}
