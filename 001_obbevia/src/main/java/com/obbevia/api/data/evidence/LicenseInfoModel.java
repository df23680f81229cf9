/*
 * Holds license details for one artifact as a mutable, serializable bean, filled either through
 * setters or through one of the static factories. The risk is kept as a LicenseRisk enum, but JSON
 * carries it as the string property licenseRiskRating. The package-private accessor pair converts
 * between the two: names that match no constant are read as UNKNOWN.
 */
package com.obbevia.api.data.evidence;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import javax.annotation.Nullable;

import org.apache.commons.lang3.EnumUtils;

public class LicenseInfoModel implements Serializable {

    /**
     * Java serialization checks this value, so changing it stops previously serialized instances
     * from being read back.
     */
    private static final long serialVersionUID = 2L;

    private String name;
    private String fullName;
    private String license;
    private String groupId;
    private String artifactId;
    private String version;
    private String licenseFile;
    private String spdxId;
    private String licenseText;

    /**
     * No public setter exists for risk; only fromLicense and setLicenseRiskRating assign it, and
     * it may stay null.
     */
    @JsonProperty
    private LicenseRisk risk;

    @JsonProperty
    private String licenseUrl;

    public static LicenseInfoModel fromLicenseInfo(final String license,
                                                   final String groupId,
                                                   final String artifactId,
                                                   final String version,
                                                   final String licenseFile) {

        LicenseInfoModel licenseInfoModel = new LicenseInfoModel();
        licenseInfoModel.setArtifactId(artifactId);
        licenseInfoModel.setGroupId(groupId);
        licenseInfoModel.setLicense(license);
        licenseInfoModel.setVersion(version);
        licenseInfoModel.setLicenseFile(licenseFile);
        return licenseInfoModel;
    }

    public static LicenseInfoModel fromLicense(final String name, final String fullName, final String groupId,
                                               final String artifactId, final String version, final String licenseFile,
                                               final String spdxId, final String licenseText, @Nullable final LicenseRisk risk) {
        // Delegates to the full overload with a null licenseUrl.
        return fromLicense(name, fullName, groupId, artifactId, version, licenseFile, spdxId, licenseText, risk, null);
    }

    public static LicenseInfoModel fromLicense(final String name, final String fullName, final String groupId,
                                               final String artifactId, final String version, final String licenseFile,
                                               final String spdxId, final String licenseText, @Nullable final LicenseRisk risk,
                                               @Nullable final String licenseUrl) {

        LicenseInfoModel licenseInfoModel = new LicenseInfoModel();
        licenseInfoModel.setName(name);
        // The license field receives fullName, not name, so getLicense and getFullName return the
        // same value for models built here.
        licenseInfoModel.setLicense(fullName);
        licenseInfoModel.setFullName(fullName);
        licenseInfoModel.setArtifactId(artifactId);
        licenseInfoModel.setGroupId(groupId);
        licenseInfoModel.setVersion(version);
        licenseInfoModel.setLicenseFile(licenseFile);
        licenseInfoModel.setSpdxId(spdxId);
        licenseInfoModel.setLicenseText(licenseText);
        // Assigned directly because the only string-based setter would map a null risk to nothing
        // and an unknown one to UNKNOWN.
        licenseInfoModel.risk = risk;
        licenseInfoModel.setLicenseUrl(licenseUrl);

        return licenseInfoModel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getArtifactId() {
        return artifactId;
    }

    public void setArtifactId(String artifactId) {
        this.artifactId = artifactId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLicenseFile() {
        return licenseFile;
    }

    public void setLicenseFile(String licenseFile) {
        this.licenseFile = licenseFile;
    }

    @Nullable
    public String getSpdxId() {
        // Null for models built by fromLicenseInfo, which never sets it.
        return spdxId;
    }

    public void setSpdxId(String spdxId) {
        this.spdxId = spdxId;
    }

    @Nullable
    public String getLicenseText() {
        return licenseText;
    }

    public void setLicenseText(String licenseText) {
        this.licenseText = licenseText;
    }

    @Nullable
    public LicenseRisk getRisk() {
        return this.risk;
    }

    // JsonProperty used for deserialization
    @JsonProperty
    void setLicenseRiskRating(final String licenseRiskRating) {
        // A null rating leaves any existing risk untouched rather than clearing it.
        if (licenseRiskRating != null) {
            // getEnum matches exact constant names and returns null on no match, so a string
            // differing in case or spelling falls through to the UNKNOWN branch below.
            LicenseRisk riskRating = EnumUtils.getEnum(LicenseRisk.class, licenseRiskRating);

            if (riskRating == null) {
                riskRating = LicenseRisk.UNKNOWN;
            }
            this.risk = riskRating;
        }
    }

    // JsonProperty used for serialization
    @JsonProperty
    String getLicenseRiskRating() {
        // Returns null instead of throwing when no risk was set.
        if (this.risk == null) {
            return null;
        }
        // The result is read back by setLicenseRiskRating through constant-name lookup, so a round
        // trip keeps the value only while toString yields the constant's name.
        return this.risk.toString();
    }

    @Nullable
    public String getLicenseUrl() {
        // Null unless set explicitly or passed to the ten-argument fromLicense.
        return licenseUrl;
    }

    public void setLicenseUrl(String licenseUrl) {
        this.licenseUrl = licenseUrl;
    }
}
