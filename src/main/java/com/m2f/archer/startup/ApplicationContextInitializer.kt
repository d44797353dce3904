/*
 * Stores the application Context in a module-wide variable when androidx.startup runs this
 * initializer.
 */
package com.m2f.archer.startup

import android.content.Context
import androidx.startup.Initializer

/**
 * Reading this before create runs throws, since lateinit has no default.
 */
internal lateinit var applicationContext: Context

class ApplicationContextInitializer : Initializer<Context> {
    override fun create(context: Context): Context {
        applicationContext = context.applicationContext
        return applicationContext
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
