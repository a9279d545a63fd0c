/* Stand-in for the Facebook SDK (com.facebook): the error reported to a FacebookCallback. */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }

    @Override
    public String toString() {
        return getMessage() != null ? getMessage() : "";
    }
}
