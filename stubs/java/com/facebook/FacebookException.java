/*
 * Stand-in for the Facebook SDK's error type (sign-in service, not served by any registry).
 */
package com.facebook;

/**
 * Lacks the SDK's message constructors.
 */
public class FacebookException extends RuntimeException {
}
