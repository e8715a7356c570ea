/*
 * Stand-in for the login SDK (a sign-in service, not served). See README.
 */
package com.amazon.identity.auth.device.api.authorization;

public class AuthCancellation {
}
