/*
 * Decides from the licence the service returned whether a scan may run. checkLicenseIsPaidOrThrow
 * returns normally or throws LicenseDataException, and reason appends the licence's own status
 * message to each thrown reason. The status is checked before the usage, so a refused status is
 * reported even when the limits are also exceeded.
 */
package com.obbevia.util.config;

import com.obbevia.api.data.LicenseData;

import java.util.Date;

/**
 * Decides whether a licence allows scanning.
 */
public final class LicenseDataCheck {

    private LicenseDataCheck() {}

    /**
     * Passes a current licence and a trial that has not ended, both within their usage limits;
     * throws for every other licence.
     */
    public static void checkLicenseIsPaidOrThrow(LicenseData licenseData) throws LicenseDataException {
        // Null data is refused before any getter is called on it.
        if (licenseData == null) {
            throw new LicenseDataException("No license data was received.");
        }
        switch (licenseData.getStatus()) {
            case CURRENT:
                break;
            case TRIAL:
                final Date trialEnd = licenseData.getTrialEndDate();
                // A trial with no end date counts as ended, and after() is strict, so a trial
                // ending exactly now is refused too.
                if (trialEnd == null || !trialEnd.after(new Date())) {
                    throw new LicenseDataException(reason(licenseData, "The trial license has expired."));
                }
                break;
            default:
                throw new LicenseDataException(reason(licenseData,
                        "The license does not allow scanning: " + licenseData.getStatus() + "."));
        }
        final LicenseData.Usage usage = licenseData.getUsage();
        final LicenseData.Limits limits = licenseData.getLimits();
        // Usage is checked only when both usage and limits are present; if either is missing, the
        // limits are not checked.
        if (usage != null && limits != null && !usage.withinLimits(limits)) {
            throw new LicenseDataException(reason(licenseData, "The license limits have been exceeded."));
        }
    }

    private static String reason(LicenseData licenseData, String reason) {
        final String statusMessage = licenseData.getStatusMessage();
        // A null or whitespace-only status message leaves the reason as it is; otherwise the
        // message follows after one space, so "X." with message "Y" gives "X. Y".
        return statusMessage == null || statusMessage.trim().isEmpty() ? reason : reason + " " + statusMessage;
    }
}
