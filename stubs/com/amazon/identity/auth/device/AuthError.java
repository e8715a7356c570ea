/*
 * Stand-in for the login SDK (a sign-in service, not served): only the members the voice client
 * library calls. See README.
 */
package com.amazon.identity.auth.device;

public class AuthError extends Exception {
    public enum ERROR_TYPE { ERROR_UNKNOWN }

    private final ERROR_TYPE type;

    public AuthError(String message, ERROR_TYPE type) {
        super(message);
        this.type = type;
    }

    @Override
    public String toString() {
        return type + ": " + getMessage();
    }
}
