// Stand-in for the Vungle SDK's AdConfig: the incentivized user id that plays report.
package com.vungle.publisher;

public class AdConfig {
    private String incentivizedUserId;

    public void setIncentivizedUserId(String incentivizedUserId) {
        this.incentivizedUserId = incentivizedUserId;
    }

    public String getIncentivizedUserId() {
        return incentivizedUserId;
    }
}
