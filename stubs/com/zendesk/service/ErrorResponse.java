// Stand-in for the Zendesk support SDK (not the real SDK, no server here): why a provider call
// failed. toString() gives a readable summary.
package com.zendesk.service;

/**
 * The SDK's interface declares getReason, getStatus and isNetworkError among others; this one
 * declares nothing.
 */
public interface ErrorResponse {
}
