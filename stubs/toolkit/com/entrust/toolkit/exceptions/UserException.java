/*
 * Stand-in for the toolkit's UserException (the licensed toolkit replaces stubs/toolkit).
 */
package com.entrust.toolkit.exceptions;

public class UserException extends Exception {
    public UserException(String strMessage) {
        super(strMessage);
    }

    public UserException(String strMessage, Throwable cause) {
        super(strMessage, cause);
    }

    public String getMessageChain() {
        StringBuilder sb = new StringBuilder();
        for (Throwable t = this; t != null; t = t.getCause()) {
            sb.append(sb.length() == 0 ? "" : " <- ").append(t.getMessage());
        }
        return sb.toString();
    }
}
