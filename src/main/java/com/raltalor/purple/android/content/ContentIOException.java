/*
 * An IOException for content failures, carrying no message or cause.
 */
package com.raltalor.purple.android.content;

import java.io.IOException;

public class ContentIOException extends IOException {
}
