package com.raltalor.purple.android.app.purple.options

import com.raltalor.purple.android.app.errors.ErrorReporter
import com.raltalor.purple.android.app.options.DeveloperOptions
import org.slf4j.LoggerFactory

/**
 * The developer options of release builds: configuration errors are only logged.
 */
object DefaultDeveloperOptions : DeveloperOptions {

    private val logger = LoggerFactory.getLogger(DefaultDeveloperOptions::class.java)

    override fun reportError(event: ErrorReporter.FailureEvent) {
        logger.warn("Configuration error in {}", event.source, event.error)
    }
}
