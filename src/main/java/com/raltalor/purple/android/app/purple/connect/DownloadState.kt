package com.raltalor.purple.android.app.purple.connect

import com.raltalor.purple.android.content.ContentPackage

/**
 * The state of a [DownloadProgressDialogFragment]: nothing started yet, a package downloading, or a
 * download that could not start, with its message.
 */
sealed class DownloadState {

    object Idle : DownloadState()

    class Downloading(val contentPackage: ContentPackage) : DownloadState()

    class Error(val message: String) : DownloadState()
}
