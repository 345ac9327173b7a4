/*
 * Immutable holder of a single yes-or-no eligibility result fixed at construction.
 */
package com.welravel.cloudwifi.app_core.model;

public class EligibilityCheck {

    private final boolean eligible;

    public EligibilityCheck(boolean eligible) {
        this.eligible = eligible;
    }

    public boolean isEligible() {
        return eligible;
    }
}
