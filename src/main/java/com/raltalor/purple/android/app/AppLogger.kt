package com.raltalor.purple.android.app

import com.raltalor.purple.android.app.logging.LoggedWarnings
import org.slf4j.LoggerFactory

/**
 * The app's log for events that concern the whole app rather than one class, such as a storage
 * path that could not be initialized. Its warnings go into crash reports (LoggedWarnings).
 */
class AppLogger {
    companion object {
        private val logger = LoggerFactory.getLogger(AppLogger::class.java)

        fun log(message: String) {
            logger.warn(message)
            LoggedWarnings.add(message)
        }
    }
}
