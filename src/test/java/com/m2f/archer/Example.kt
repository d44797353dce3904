/*
 * Walks through the store end to end as a runnable sample. It starts up the context, opens a named
 * database file and inserts two entries. It then prints lookups, deletes one entry, shows that
 * entry's lookup afterwards and closes the driver.
 */
package com.m2f.archer

import androidx.startup.AppInitializer
import com.m2f.archer.data.storage.DatabaseDriverFactory
import com.m2f.archer.sqldelight.CacheExpirationDatabase
import com.m2f.archer.startup.ApplicationContextInitializer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        // The host's part: what the app's InitializationProvider does when it starts.
        AppInitializer.getInstance(RuntimeEnvironment.getApplication())
            .initializeComponent(ApplicationContextInitializer::class.java)

        val driver = DatabaseDriverFactory.createDriver("cache-expiration")
        val queries = CacheExpirationDatabase(driver).expirationRegistryQueries
        queries.insertInstant("users", 1L, "UserCache", "2026-12-11T00:00:00Z", "2026-12-10T00:00:00Z")
        queries.insertInstant("posts", 7L, "PostCache", "2026-12-10T12:00:00Z", "2026-12-10T00:00:00Z")
        // Prints the found row's generated data-class text, or null when no row matches.
        println(queries.getInstant("users", 1L).executeAsOneOrNull())
        println(queries.getInstant("posts", 7L).executeAsOneOrNull())
        queries.deleteInstant("posts", 7L)
        // Prints null, since posts/7 was just deleted.
        println(queries.getInstant("posts", 7L).executeAsOneOrNull())
        driver.close()
    }
}
