/*
 * Throws a NullPointerException with no message on null, and otherwise returns the argument, so
 * the check can wrap an assignment.
 */
package com.google.firebase.components;

/**
 * Null checks for the components package.
 */
final class Preconditions {
    private Preconditions() {
    }

    static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
