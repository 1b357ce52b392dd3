package com.raltalor.purple.android.commons;

/**
 * The kind of network the device is connected through, as ConnectivityListener reports it.
 */
public enum NetworkType {
    TYPE_MOBILE,
    TYPE_WIFI
}
