// Stand-in for Helpshift's All (Helpshift's SDK and service can't be had): the API provider that
// Core.init takes.
package com.helpshift;

public class All {
    private static final All INSTANCE = new All();

    public static All getInstance() {
        return INSTANCE;
    }
}
