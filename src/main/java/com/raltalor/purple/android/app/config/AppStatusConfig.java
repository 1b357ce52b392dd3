package com.raltalor.purple.android.app.config;

/**
 * The answer of the app status check: the app's remote configuration.
 */
public class AppStatusConfig extends AppConfig {

    private static final long serialVersionUID = 1L;
}
