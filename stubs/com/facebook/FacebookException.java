package com.facebook;

/** Stands in for the Facebook SDK's exception: a failed login. */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
