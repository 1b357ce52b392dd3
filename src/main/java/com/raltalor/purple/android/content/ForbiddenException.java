package com.raltalor.purple.android.content;

import java.io.IOException;

/**
 * Thrown when the server refuses a content file (HTTP 403).
 */
public class ForbiddenException extends IOException {
}
