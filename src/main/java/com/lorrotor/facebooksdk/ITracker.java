/*
 * Declares one method that passes an event type and string key-value parameters to an
 * implementation.
 */
package com.lorrotor.facebooksdk;

import java.util.Map;

public interface ITracker {
    public void LogPixel(String eventType, Map<String, String> params);
}
