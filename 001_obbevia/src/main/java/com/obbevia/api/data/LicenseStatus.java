/*
 * Names the states a license can be in; carries no data or behavior.
 */
package com.obbevia.api.data;

public enum LicenseStatus {
    NONE,
    TRIAL,
    CURRENT,
    PAYMENT_REQUIRED,
    TRIAL_EXPIRED,
    LIMITS_EXCEEDED
}
