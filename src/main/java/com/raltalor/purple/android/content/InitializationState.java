package com.raltalor.purple.android.content;

/**
 * The initialization state of the package store.
 */
public enum InitializationState {
    UNINITIALIZED,
    INITIALIZING,
    INITIALIZED
}
