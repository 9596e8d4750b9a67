// Stand-in for Helpshift's AlertToRateAppListener: hears the action chosen on the rate-app alert.
package com.helpshift.support;

public interface AlertToRateAppListener {
    int RATE = 0;
    int FEEDBACK = 1;
    int CLOSE = 2;
    int FAIL = 3;

    void onAction(int action);
}
