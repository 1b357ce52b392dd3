package com.raltalor.purple.android.kiosk.purple

import com.raltalor.purple.android.kiosk.purple.model.database.Publication

/**
 * What the kiosk's issue list shows: all issues, or those of one publication.
 */
sealed class IssueFilter {

    abstract val id: String

    object Default : IssueFilter() {
        override val id = ""
    }

    class ByPublication(override val id: String, val publication: Publication) : IssueFilter()
}
