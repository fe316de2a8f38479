/*
 * Stand-in for the Facebook SDK's LoginResult (sign-in service, not served by any registry): what a completed
 * login hands to its FacebookCallback.
 */
package com.facebook.login;

/**
 * Empty here; the SDK's result carries the token.
 */
public class LoginResult {
}
