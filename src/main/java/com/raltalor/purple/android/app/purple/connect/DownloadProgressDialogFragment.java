/*
 * Shows a progress dialog for downloading one content package that the back key cannot dismiss,
 * and starts that download through the injected ContentManager. newInstance packs the package, its
 * id and a flag into arguments that onCreate reads back; the flag picks a layout with a percentage
 * bar and remaining time or a plainer one. onActivityCreated asks the manager to start the
 * download unless one is already queued or running. Between onStart and onStop the fragment is a
 * manager listener, and callbacks for the matching id update the bar, texts, title and buttons. A
 * completed or cancelled download dismisses the dialog.
 */
package com.raltalor.purple.android.app.purple.connect;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.raltalor.purple.android.app.purple.InjectableDialogFragment;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.utils.DownloadProgressFormatter;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadProgressDialogFragment extends InjectableDialogFragment implements ContentManagerListener {

    public static final String TAG = DownloadProgressDialogFragment.class.getSimpleName();

    private static final Logger logger = LoggerFactory.getLogger(DownloadProgressDialogFragment.class);

    /**
     * Expected to be filled in through injectComponent; supplies package state and listener
     * registration, and starts and cancels downloads.
     */
    ContentManager contentManager;

    private ProgressBar progressBar;

    private TextView bytesTextView;

    /**
     * Only the progress layout has this view, so it stays null when hasProgress is false; both
     * places that use it guard against that.
     */
    private TextView remainingTimeTextView;

    private AlertDialog dialog;

    /**
     * Restored in onCreate and written in onSaveInstanceState; Idle and Downloading make the
     * dialog follow the manager's live package state, while Error shows a fixed message.
     */
    private DownloadState state = DownloadState.Idle.INSTANCE;

    /**
     * Compared with each listener callback's package id, so events for other packages are ignored.
     */
    private String contentId;

    private ContentPackage contentPackage;

    /**
     * Chooses the layout in onCreateDialog and decides whether updateProgress may make the bar
     * determinate and fill in the remaining time.
     */
    private boolean hasProgress;

    /**
     * The bundle keys written here must match the ones onCreate reads; the package and id are
     * required there, so passing null makes onCreate throw.
     */
    public static DownloadProgressDialogFragment newInstance(final ContentPackage contentPackage, final String contentId, final boolean hasProgress) {
        DownloadProgressDialogFragment downloadProgressDialogFragment = new DownloadProgressDialogFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable("download_content_package", contentPackage);
        bundle.putString("download_content_id", contentId);
        bundle.putBoolean("download_has_progress", hasProgress);
        downloadProgressDialogFragment.setArguments(bundle);
        return downloadProgressDialogFragment;
    }

    @Override
    protected void injectComponent(final PurpleActivityComponent component) {
        component.injectDownloadProgressDialogFragment(this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments, id and package are mandatory; checkNotNull throws NullPointerException if the
        // fragment was not built through newInstance.
        final Bundle arguments = Preconditions.checkNotNull(getArguments());
        contentId = Preconditions.checkNotNull(arguments.getString("download_content_id"));
        contentPackage = Preconditions.checkNotNull(arguments.<ContentPackage>getParcelable("download_content_package"));
        hasProgress = arguments.getBoolean("download_has_progress");
        // Present only after onSaveInstanceState has run, and the names must match the ones
        // written there; an unrecognised name leaves state at Idle. In the Downloading case the
        // saved package replaces the one from the arguments.
        if (savedInstanceState != null && savedInstanceState.containsKey("download_state")) {
            switch (savedInstanceState.getString("download_state")) {
                case "Idle": {
                    state = DownloadState.Idle.INSTANCE;
                    break;
                }
                case "Downloading": {
                    contentPackage = Preconditions.checkNotNull(savedInstanceState.<ContentPackage>getParcelable("content_package"));
                    state = new DownloadState.Downloading(contentPackage);
                    break;
                }
                case "Error": {
                    final String message = Preconditions.checkNotNull(savedInstanceState.getString("error_message"));
                    state = new DownloadState.Error(message);
                    break;
                }
            }
        }
        // The back key cannot close the dialog; it closes only through its buttons or a dismiss
        // call.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView;
        if (hasProgress) {
            dialogView = inflater.inflate(R.layout.fragment_download_progress_dialog, null, false);
            bytesTextView = ViewUtils.findView(dialogView, R.id.txt_download_progress_bytes);
            remainingTimeTextView = ViewUtils.findView(dialogView, R.id.txt_download_progress_remaining);
            progressBar = ViewUtils.findView(dialogView, R.id.progress_download);
            // A 0 to 100 scale, matching the percentage handed to updateProgress.
            progressBar.setMax(100);
        } else {
            dialogView = inflater.inflate(R.layout.fragment_download_no_progress_dialog, null, false);
            bytesTextView = ViewUtils.findView(dialogView, R.id.txt_download_progress_bytes);
            progressBar = ViewUtils.findView(dialogView, R.id.progress_download);
        }
        // Both layouts start with a spinning bar; only updateProgress can make it determinate, and
        // only in the progress layout.
        progressBar.setIndeterminate(true);

        dialog = new AlertDialog.Builder(getActivity())
            .setView(dialogView)
            .setTitle(R.string.download_progress_dialog_default_status_android)
            .setPositiveButton(R.string.ok, (dialogInterface, i) -> dialogInterface.cancel())
            .setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
                if (contentPackage != null) {
                    contentManager.cancelDownload(contentPackage.getId(), contentPackage.getVersion());
                }
                dialogInterface.cancel();
            })
            .create();
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs on each activity creation, including after recreation; startDownload itself skips
        // the states in which a download is already queued or running.
        startDownload();
    }

    @Override
    public void onStart() {
        super.onStart();

        // tint the platform dialog title and divider, if present
        final Resources resources = getResources();
        final TextView titleTextView = ViewUtils.findView(getDialog(), resources.getIdentifier("alertTitle", "id", "android"));
        final Context context = getContext();
        if (titleTextView != null) {
            titleTextView.setTextColor(ContextCompat.getColor(context, R.color.purple));
        }

        final View dividerView = ViewUtils.findView(getDialog(), resources.getIdentifier("titleDivider", "id", "android"));
        if (dividerView != null) {
            dividerView.setBackgroundColor(ContextCompat.getColor(context, R.color.purple));
        }

        // Paired with removal in onStop, so callbacks reach the views only while the fragment is
        // started.
        contentManager.addListener(this);

        // Called after super.onStart, which shows the dialog, so the AlertDialog buttons exist
        // when their visibility is changed.
        updateDialogState();
    }

    @Override
    public void onStop() {
        super.onStop();
        contentManager.removeListener(this);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores a state name plus its payload under the keys that onCreate reads back.
        if (state instanceof DownloadState.Idle) {
            outState.putString("download_state", "Idle");
        } else if (state instanceof DownloadState.Downloading) {
            outState.putString("download_state", "Downloading");
            outState.putParcelable("content_package", ((DownloadState.Downloading) state).getContentPackage());
        } else if (state instanceof DownloadState.Error) {
            outState.putString("download_state", "Error");
            outState.putString("error_message", ((DownloadState.Error) state).getMessage());
        }
    }

    @Override
    public void onDownloadProgress(ContentPackage contentPackage, int percentageDone, long bytesPerSecond, long remainingSeconds) {
        // Matches on contentId from the arguments rather than on the package held in the field.
        if (contentPackage.getId().equals(contentId)) {
            logger.debug("onDownloadProgress[contentPackage={}, percentageDone={}, bytesPerSecond={}, remainingSeconds={}",
                    contentPackage, percentageDone, bytesPerSecond, remainingSeconds);
            // The download phase passes true to the formatter; onPostProcessingProgress passes
            // false for its phase.
            updateProgress(DownloadProgressFormatter.calculateProgress(percentageDone, true), bytesPerSecond, remainingSeconds);
        }
    }

    @Override
    public void onPostProcessingProgress(ContentPackage contentPackage, int percentageDone, long bytesPerSecond, long remainingSeconds) {
        if (contentPackage.getId().equals(contentId)) {
            logger.debug("onPostProcessingProgress[contentPackage={}, percentageDone={}", contentPackage, percentageDone);
            updateProgress(DownloadProgressFormatter.calculateProgress(percentageDone, false), bytesPerSecond, remainingSeconds);
        }
    }

    @Override
    public void onContentPackageStateChanged(ContentPackage contentPackage, ContentPackageState oldState, ContentPackageState newState, Object details) {
        if (contentPackage.getId().equals(contentId)) {
            logger.debug("onContentPackageStateChanged[contentPackage={}, oldState={}, newState={}", contentPackage, oldState, newState);
            // The new state selects the title and buttons through updateForState, or dismisses the
            // dialog.
            updateForState(newState);
        }
    }

    public ContentPackageState getContentPackageState() {
        // UNAVAILABLE when no package is set; otherwise the manager's state for the package's id
        // and version.
        return contentPackage == null ? ContentPackageState.UNAVAILABLE : contentManager.getPackageState(contentPackage.getId(), contentPackage.getVersion());
    }

    public ContentPackage getContentPackage() {
        return contentPackage;
    }

    private void updateDialogState() {
        // Idle and Downloading carry no view state of their own, so the dialog mirrors what the
        // manager reports now, for example DOWNLOAD_IN_PROGRESS after a rotation.
        if (state instanceof DownloadState.Idle || state instanceof DownloadState.Downloading) {
            updateForState(getContentPackageState());
            return;
        }
        if (state instanceof DownloadState.Error) {
            // Error shows only its message as the title, with just the OK button.
            dialog.setTitle(((DownloadState.Error) state).getMessage());
            progressBar.setVisibility(View.GONE);
            setPositiveButtonVisible(true);
            setNegativeButtonVisible(false);
            return;
        }
        throw new IllegalStateException("Unknown state " + state);
    }

    private void startDownload() {
        ContentPackageState contentPackageState = getContentPackageState();
        // A download is requested only when nothing is running: unavailable, cancelled,
        // incomplete, failed or complete. Queued, in-progress and post-processing states fall to
        // default, so a running download is not started a second time.
        switch (contentPackageState) {
            case UNAVAILABLE:
            case DOWNLOAD_CANCELLED:
            case INCOMPLETE:
            case DOWNLOAD_FAILED:
            case DOWNLOAD_COMPLETE:
                if (contentPackage != null) {
                    // The storage path is looked up on the manager's scheduler; on success the
                    // download starts with that path, and on failure the error is logged and the
                    // dialog closes.
                    contentManager.getStoragePath(contentPackage.getId())
                        .subscribeOn(contentManager.getScheduler())
                        .subscribe((contentStoragePath) -> contentManager.startDownload(contentStoragePath, contentPackage), (t) -> {
                            logger.warn("Could not start download: {}", t.getMessage(), t);
                            dismiss();
                        });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Active states show a status title with only Cancel; a cancelled or completed download
     * dismisses the dialog; a failure hides the progress views and shows only OK; INCOMPLETE
     * leaves the dialog unchanged.
     */
    private void updateForState(ContentPackageState state) {
        switch (state) {
            case DOWNLOAD_QUEUED:
                dialog.setTitle(R.string.download_progress_dialog_status_is_queued_android);
                setPositiveButtonVisible(false);
                setNegativeButtonVisible(true);
                break;
            case DOWNLOAD_IN_PROGRESS:
                dialog.setTitle(R.string.download_progress_dialog_status_in_progress_android);
                setPositiveButtonVisible(false);
                setNegativeButtonVisible(true);
                break;
            case DOWNLOAD_POST_PROCESSING:
                dialog.setTitle(R.string.download_progress_dialog_status_post_processing_android);
                setPositiveButtonVisible(false);
                setNegativeButtonVisible(true);
                break;
            case DOWNLOAD_CANCELLED:
            case DOWNLOAD_COMPLETE:
                dismiss();
                break;
            case DOWNLOAD_FAILED:
                dialog.setTitle(R.string.download_progress_dialog_status_failed_android);
                progressBar.setVisibility(View.GONE);
                bytesTextView.setVisibility(View.GONE);
                // the layout without progress has no remaining time view
                if (remainingTimeTextView != null) {
                    remainingTimeTextView.setVisibility(View.GONE);
                }
                setPositiveButtonVisible(true);
                setNegativeButtonVisible(false);
                break;
            // Also the result when no package is set; it is shown as connecting.
            case UNAVAILABLE:
                dialog.setTitle(R.string.download_progress_dialog_status_connecting_android);
                setPositiveButtonVisible(false);
                setNegativeButtonVisible(true);
                break;
            case INCOMPLETE:
            default:
                break;
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden button takes no space in the button bar.
     */
    private void setPositiveButtonVisible(boolean visible) {
        if (visible) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
        } else {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
        }
    }

    private void setNegativeButtonVisible(boolean visible) {
        if (visible) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
        } else {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
        }
    }

    private void updateProgress(int percentage, long bytesPerSecond, long remainingSeconds) {
        // The speed line is updated in both layouts, whatever the remaining time is.
        bytesTextView.setText(getString(R.string.download_progress_dialog_download_speed_android, DownloadProgressFormatter.formatSpeed(bytesPerSecond)));
        // A negative remaining time keeps the bar indeterminate and leaves the old remaining text
        // in place. The hasProgress check also keeps the null remaining view of the plain layout
        // untouched. For example, 75 seconds is written as 01:15.
        if (hasProgress && remainingSeconds >= 0) {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(percentage);
            remainingTimeTextView.setText(getString(R.string.download_progress_dialog_remaining_time_android, DateUtils.formatElapsedTime(remainingSeconds)));
        }
    }
}
