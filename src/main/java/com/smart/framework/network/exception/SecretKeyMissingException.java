package com.smart.framework.network.exception;

/**
 * Thrown when a request is built before a secret key (key id or key secret) is stored.
 */
public class SecretKeyMissingException extends RuntimeException {
    public SecretKeyMissingException() {
        super("secret key missing");
    }
}
