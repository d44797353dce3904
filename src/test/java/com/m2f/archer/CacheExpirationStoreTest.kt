/*
 * Runs the expiration store against Robolectric's Application. Before each test, androidx.startup
 * is reset and ApplicationContextInitializer is run, then open() builds the driver, database and
 * queries. The insert and get helpers map a whole ExpirationRegistry to the generated queries. The
 * tests cover replacement on the same key and hash, per-row delete, listener notification,
 * transaction rollback, and data surviving a reopen of the named file.
 */
package com.m2f.archer

import androidx.startup.AppInitializer
import app.cash.sqldelight.Query
import app.cash.sqldelight.db.SqlDriver
import com.m2f.archer.data.storage.DatabaseDriverFactory
import com.m2f.archer.sqldelight.CacheExpirationDatabase
import com.m2f.archer.startup.ApplicationContextInitializer
import com.m2f.archer.startup.applicationContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CacheExpirationStoreTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var driver: SqlDriver
    private lateinit var database: CacheExpirationDatabase
    private lateinit var queries: ExpirationRegistryQueries

    /**
     * Fixture row; tests derive other rows by copying it with a different hash or instant.
     */
    private val users = ExpirationRegistry("users", 1L, "UserCache", "2026-12-11T00:00:00Z", "2026-12-10T00:00:00Z")

    @Before
    fun openStore() {
        // Each test is a new app start with a new Application, so the process-wide AppInitializer starts anew too.
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // Runs after the reset, so a fresh instance performs create and sets the module-wide
        // applicationContext.
        AppInitializer.getInstance(context).initializeComponent(ApplicationContextInitializer::class.java)
        open()
    }

    @After
    fun closeStore() = driver.close()

    private fun open() {
        // The name "expirations" ends up as expirations.db in the app's database directory, as
        // storeIsKeptInItsNamedFileAcrossReopening checks.
        driver = DatabaseDriverFactory.createDriver("expirations")
        database = CacheExpirationDatabase(driver)
        queries = database.expirationRegistryQueries
    }

    private fun insert(row: ExpirationRegistry) =
        queries.insertInstant(row.key, row.hash, row.name, row.instant, row.whenCreated)

    /**
     * Null when no row matches the key and hash pair.
     */
    private fun get(key: String, hash: Long) = queries.getInstant(key, hash).executeAsOneOrNull()

    @Test
    fun startUpKeepsTheApplicationContext() {
        assertSame(context.applicationContext, applicationContext)
    }

    @Test
    fun storeIsKeptInItsNamedFileAcrossReopening() {
        insert(users)
        // Closing first forces the later read to go through a newly opened driver.
        driver.close()
        assertTrue(context.getDatabasePath("expirations.db").exists())
        open()
        assertEquals(users, get("users", 1L))
    }

    @Test
    fun insertReplacesTheSameKeyAndHashOnly() {
        insert(users)
        insert(users.copy(instant = "2026-12-12T00:00:00Z"))
        // The same key with hash 2 adds a second row, so afterwards users/1 holds the new instant
        // and users/2 holds the copy.
        insert(users.copy(hash = 2L))
        assertEquals("2026-12-12T00:00:00Z", get("users", 1L)!!.instant)
        assertEquals(users.copy(hash = 2L), get("users", 2L))
    }

    @Test
    fun lookUpGivesNoneForAnUnknownEntryAndHandsColumnsToTheMapper() {
        insert(users)
        assertNull(get("users", 3L))
        assertEquals(
            "users/1/UserCache/2026-12-11T00:00:00Z/2026-12-10T00:00:00Z",
            queries.getInstant("users", 1L) { key, hash, name, instant, whenCreated ->
                "$key/$hash/$name/$instant/$whenCreated"
            }.executeAsOne(),
        )
    }

    @Test
    fun deleteRemovesThatRowOnly() {
        insert(users)
        insert(users.copy(hash = 2L))
        queries.deleteInstant("users", 1L)
        assertNull(get("users", 1L))
        assertEquals(users.copy(hash = 2L), get("users", 2L))
    }

    @Test
    fun listenerIsToldOfEachWriteUntilRemoved() {
        var changes = 0
        // Counts each notification: the insert and the delete give 2, and the insert after removal
        // adds nothing.
        val listener = Query.Listener { changes++ }
        val query = queries.getInstant("users", 1L)
        query.addListener(listener)
        insert(users)
        queries.deleteInstant("users", 1L)
        query.removeListener(listener)
        insert(users)
        assertEquals(2, changes)
    }

    @Test
    fun transactionKeepsWritesTogetherAndRollbackLeavesNone() {
        database.transaction {
            insert(users)
            insert(users.copy(hash = 2L))
        }
        database.transaction {
            queries.deleteInstant("users", 1L)
            insert(users.copy(hash = 3L))
            // rollback undoes both the delete and the hash 3 insert, leaving the rows committed by
            // the first transaction.
            rollback()
        }
        assertEquals(users, get("users", 1L))
        assertEquals(users.copy(hash = 2L), get("users", 2L))
        assertNull(get("users", 3L))
    }
}
