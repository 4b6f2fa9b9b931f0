/*
 * Stand-in for the toolkit's UserNotLoggedInException (the licensed toolkit replaces stubs/toolkit).
 */
package com.entrust.toolkit.exceptions;

public class UserNotLoggedInException extends UserException {
    public UserNotLoggedInException() {
        super("The user is not logged in.");
    }
}
