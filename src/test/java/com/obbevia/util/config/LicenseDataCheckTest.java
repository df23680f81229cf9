/*
 * Checks LicenseDataCheck.checkLicenseIsPaidOrThrow on licences built with LicenseData.Builder: a
 * current licence passes, a trial passes only while its end date lies ahead, payment required
 * fails whatever the date, and a current licence fails once usage exceeds a limit.
 */
package com.obbevia.util.config;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.obbevia.api.data.LicenseData;
import com.obbevia.api.data.LicenseStatus;

import java.util.Date;

import org.junit.jupiter.api.Test;

class LicenseDataCheckTest {

    /**
     * Sets only status and trial end, so usage and limits stay at the builder's defaults.
     */
    private static LicenseData licence(LicenseStatus status, Date trialEnd) {
        return new LicenseData.Builder().withStatus(status).withTrialEndDate(trialEnd).build();
    }

    @Test
    void onlyCurrentLicencesAndRunningTrialsWithinTheirLimitsPass() {
        // 86,400,000 ms is one day, keeping both dates well clear of the moment the check runs.
        Date tomorrow = new Date(System.currentTimeMillis() + 86_400_000L);
        Date yesterday = new Date(System.currentTimeMillis() - 86_400_000L);
        assertDoesNotThrow(() -> LicenseDataCheck.checkLicenseIsPaidOrThrow(licence(LicenseStatus.CURRENT, null)));
        assertDoesNotThrow(() -> LicenseDataCheck.checkLicenseIsPaidOrThrow(licence(LicenseStatus.TRIAL, tomorrow)));
        assertThrows(LicenseDataException.class,
                () -> LicenseDataCheck.checkLicenseIsPaidOrThrow(licence(LicenseStatus.TRIAL, yesterday)));
        assertThrows(LicenseDataException.class,
                () -> LicenseDataCheck.checkLicenseIsPaidOrThrow(licence(LicenseStatus.PAYMENT_REQUIRED, tomorrow)));

        // Only the repository limit is set, at 5, against a usage of 6, so that single limit fails
        // the check.
        LicenseData overLimit = new LicenseData.Builder().withStatus(LicenseStatus.CURRENT)
                .withUsage(new LicenseData.Usage.Builder().setRepos(6).setUsers(1).setTeams(1).setScans(1).build())
                .withLimits(new LicenseData.Limits.Builder().setRepos(5).build())
                .build();
        assertThrows(LicenseDataException.class, () -> LicenseDataCheck.checkLicenseIsPaidOrThrow(overLimit));
    }
}
