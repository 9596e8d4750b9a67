// Stand-in for Helpshift's InstallException: Core.install refuses the credentials.
package com.helpshift.exceptions;

public class InstallException extends Exception {
    public InstallException(String message) {
        super(message);
    }
}
