package com.raltalor.purple.android.kiosk.purple;

/**
 * The kiosk fragment of a single-issue app.
 */
public class PurpleSingleIssueKioskFragment extends PurpleKioskFragment {
}
