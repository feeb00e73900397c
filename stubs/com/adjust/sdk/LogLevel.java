// Stand-in for the Adjust SDK (attribution service; not the real SDK, no server here): how much
// the SDK would log. Only the levels the app chooses between.
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE,
    SUPRESS
}
