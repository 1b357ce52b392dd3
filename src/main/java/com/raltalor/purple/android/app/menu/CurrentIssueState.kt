package com.raltalor.purple.android.app.menu

/**
 * Whether the app menu shows the group of the current issue, and whether its entry is active.
 */
data class CurrentIssueState(val isVisible: Boolean, val isAvailable: Boolean)
