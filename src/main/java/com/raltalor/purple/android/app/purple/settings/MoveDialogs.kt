/*
 * Two storage dialogs for the settings: one confirms moving downloaded issues between two storage
 * paths and, on OK, moves them one after another on an I/O thread; the other only reports too
 * little free space. Source and destination travel in the fragment's arguments as id and path
 * strings, written by newInstance and read back in onCreateDialog.
 */
package com.raltalor.purple.android.app.purple.settings

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import com.raltalor.purple.android.app.purple.R
import com.raltalor.purple.android.content.ContentPackageState
import com.raltalor.purple.android.content.StoragePath
import com.raltalor.purple.android.content.manager.ContentPackageStore
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import mu.KLogging

/**
 * Asks whether to move the downloaded issues from the source storage to the destination; on yes
 * the content manager moves them (the storages' lists follow its package changes).
 */
class ConfirmMoveDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val source = storagePath(ARG_SOURCE)
        val destination = storagePath(ARG_DESTINATION)
        return AlertDialog.Builder(requireContext())
                .setTitle(R.string.preference_storage_management)
                .setMessage(getString(R.string.storage_move_confirm, source.path, destination.path))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok) { _, _ -> move(source, destination) }
                .create()
    }

    /**
     * Only complete downloads that are neither the system package nor high priority are moved.
     * concatMapCompletable moves one package at a time in list order; the first failed move ends
     * the chain, skips the rest and is logged.
     */
    private fun move(source: StoragePath, destination: StoragePath) {
        val contentManager = ContentPackageStore.getInstance(requireContext().applicationContext)
        Observable.fromIterable(contentManager.getPackages(source))
                .filter { !ContentPackages.isSystemPackage(it) }
                .filter { contentManager.getPackageState(it.id, it.version) == ContentPackageState.DOWNLOAD_COMPLETE }
                .filter { !it.isHighPriority }
                .concatMapCompletable { contentManager.movePackage(source, destination, it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ logger.info("Moved the content of {} to {}", source, destination) },
                        { logger.error(it) { "Could not move the content of $source to $destination" } })
    }

    private fun storagePath(key: String): StoragePath {
        val arguments = requireArguments()
        // Reads "source.id" and "source.path", or the destination pair; a dialog not built by
        // newInstance has none, and the !! then throws.
        return StoragePath(arguments.getString("$key.id")!!, File(arguments.getString("$key.path")!!))
    }

    private fun requireArguments(): Bundle = arguments!!

    companion object : KLogging() {
        const val TAG = "ConfirmMoveDialog"
        private const val ARG_SOURCE = "source"
        private const val ARG_DESTINATION = "destination"

        @JvmStatic
        fun newInstance(source: StoragePath, destination: StoragePath): ConfirmMoveDialog = ConfirmMoveDialog().apply {
            arguments = Bundle().apply {
                putString("$ARG_SOURCE.id", source.id)
                putString("$ARG_SOURCE.path", source.storage.path)
                putString("$ARG_DESTINATION.id", destination.id)
                putString("$ARG_DESTINATION.path", destination.storage.path)
            }
        }
    }
}

/**
 * Tells that the destination storage has too little free space for the issues to move.
 */
class InsufficientSpaceDialog : DialogFragment() {

    /**
     * Its only button closes the dialog; nothing else happens.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            AlertDialog.Builder(requireContext())
                    .setTitle(R.string.preference_storage_management)
                    .setMessage(R.string.storage_insufficient_space)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()

    companion object {
        const val TAG = "InsufficientSpaceDialog"

        @JvmStatic
        fun newInstance(): InsufficientSpaceDialog = InsufficientSpaceDialog()
    }
}
