// Stand-in for Helpshift's AuthenticationFailureReason, handed to Support.Delegate.authenticationFailed.
package com.helpshift.delegate;

public enum AuthenticationFailureReason {
    AUTH_TOKEN_NOT_PROVIDED,
    INVALID_AUTH_TOKEN
}
