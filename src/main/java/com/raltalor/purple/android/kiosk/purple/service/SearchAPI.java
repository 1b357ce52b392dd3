package com.raltalor.purple.android.kiosk.purple.service;

/**
 * The search server (JSON, on the client that adds the search flags). No call of it is made yet.
 */
public interface SearchAPI {
}
