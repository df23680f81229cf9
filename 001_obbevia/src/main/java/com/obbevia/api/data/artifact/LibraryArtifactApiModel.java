/*
 * Carries one vulnerability artifact for the API: identity and audit fields, descriptive text, CVE
 * parts, CVSS 2 and 3 scores and vectors from two sources, pricing and dates, plus lists of
 * ArtifactComponent entries and artifact links. Identity is the id alone, so sets such as the one
 * in LibraryMatchWithArtifactsApiModel treat artifacts with equal ids as one. Most accessors pass
 * fields through, but the title is capitalized on read, the CVE is assembled from two parts, and
 * CVSS 3 values come back as Optional. clearPremiumData strips the teardown, the links and each
 * component's version ranges in place.
 */
package com.obbevia.api.data.artifact;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Lists;
import com.obbevia.api.data.HATEOASApiModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

import org.apache.commons.lang3.text.WordUtils;

/**
 * Unknown properties are skipped on read, and null fields are left out of the JSON written for
 * this object, so the links nulled by clearPremiumData are omitted from the output rather than
 * written as null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LibraryArtifactApiModel extends HATEOASApiModel {

    private static final long serialVersionUID = 2L;
    /**
     * The only field used by equals and hashCode.
     */
    @JsonProperty("id") private Long id;
    @JsonProperty("createdDate") private Date createdDate;
    @JsonProperty("updatedDate") private Date updatedDate;
    @JsonProperty("stage") private String stage;
    @JsonProperty("createdBy") private ObbeViaUserApiModel createdBy;
    @JsonProperty("title") private String title; // ex. Deserialization of Untrusted Data Leads to RCE in Apache Commons Collections
    @JsonProperty("overview") private String overview;
    @JsonProperty("teardown") private String teardown;
    @JsonProperty("exploit") private String exploit;
    @JsonProperty("language") private String language; // ex. java, ruby, etc
    /**
     * The lists start empty and mutable, so entries can be added without a null check, but the
     * setters store whatever list is passed, including null.
     */
    @JsonProperty("vulnerabilityTypes") private List<String> vulnerabilityTypes = Lists.newArrayList(); // ex. RCE, XSS, XXE
    @JsonProperty("nvdCvssScore") private Float nvdCvssScore; // ex. 8.5
    @JsonProperty("nvdCvssVector") private String nvdCvssVector; // ex. (AV:N/AC:L/Au:N/C:C/I:C/A:C)
    @JsonProperty("srcclrCvssScore") private Float srcclrCvssScore;
    @JsonProperty("srcclrCvssVector") private String srcclrCvssVector;
    @JsonProperty("nvdCvss3Score") private Float nvdCvss3Score; // ex. 8.5
    @JsonProperty("nvdCvss3Vector") private String nvdCvss3Vector;
    @JsonProperty("srcclrCvss3Score") private Float srcclrCvss3Score;
    @JsonProperty("srcclrCvss3Vector") private String srcclrCvss3Vector;
    @JsonProperty("artifactComponents") private List<ArtifactComponent> artifactComponents = Lists.newArrayList(); // ex. org.nanohttpd:nanohttpd
    /**
     * Year and digits are stored apart and combined only by getCve.
     */
    @JsonProperty("cveYear") private String cveYear;
    @JsonProperty("cveDigits") private String cveDigits;
    @JsonProperty("cveStatus") private CVEStatus cveStatus;
    @JsonProperty("artifactLinks") private List<ArtifactLink> artifactLinks = Lists.newArrayList(); // ex. [ { name: Patch, url: https://github.com/xxx/xxx/commit/xxxx } ]
    @JsonProperty("researcher") private Researcher researcher;
    /**
     * Unlike its neighbours, this field has no JsonProperty annotation, so whether it is read or
     * written as JSON depends on the mapper detecting isCommunity and setCommunity.
     */
    private boolean community;
    /**
     * Held as whole cents in an int, so a price of 12.50 is stored as 1250.
     */
    @JsonProperty private int priceInCents;
    @JsonProperty private Date disclosureDate;
    @JsonProperty private Date releasedDate;
    @JsonProperty private boolean hasExploits;
    @JsonProperty private String cweId;
    @JsonProperty private Date cvePublishedDate;
    @JsonProperty private Date cveLastModifiedDate;


    /**
     * Two artifacts are equal when their ids are equal, and every other field is ignored; two
     * artifacts with null ids also count as equal, so in a HashSet two unsaved artifacts collapse
     * into one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LibraryArtifactApiModel)) return false;
        LibraryArtifactApiModel that = (LibraryArtifactApiModel) o;
        return Objects.equals(getId(), that.getId());
    }

    /**
     * Hashes only the id to stay consistent with equals; if the id of an artifact already held in
     * a hash-based set is changed, the set keeps it under its old hash and contains no longer
     * finds it.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getId());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public ObbeViaUserApiModel getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(ObbeViaUserApiModel createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * Capitalizes the first letter of each whitespace-separated word on every read while the field
     * keeps the text as set, so a stored title of deserialization of untrusted data comes back as
     * Deserialization Of Untrusted Data; a null title returns null.
     */
    public String getTitle() {
        return WordUtils.capitalize(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOverview() {
        return overview;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public String getTeardown() {
        return teardown;
    }

    public void setTeardown(String teardown) {
        this.teardown = teardown;
    }

    public String getExploit() {
        return exploit;
    }

    public void setExploit(String exploit) {
        this.exploit = exploit;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public List<String> getVulnerabilityTypes() {
        return vulnerabilityTypes;
    }

    public void setVulnerabilityTypes(List<String> vulnerabilityTypes) {
        this.vulnerabilityTypes = vulnerabilityTypes;
    }

    public Float getNvdCvssScore() {
        return nvdCvssScore;
    }

    public void setNvdCvssScore(Float nvdCvssScore) {
        this.nvdCvssScore = nvdCvssScore;
    }

    public String getNvdCvssVector() {
        return nvdCvssVector;
    }

    public void setNvdCvssVector(String nvdCvssVector) {
        this.nvdCvssVector = nvdCvssVector;
    }

    public Float getSrcclrCvssScore() {
        return srcclrCvssScore;
    }

    public void setSrcclrCvssScore(Float srcclrCvssScore) {
        this.srcclrCvssScore = srcclrCvssScore;
    }

    public String getSrcclrCvssVector() {
        return srcclrCvssVector;
    }

    public void setSrcclrCvssVector(String srcclrCvssVector) {
        this.srcclrCvssVector = srcclrCvssVector;
    }

    public List<ArtifactComponent> getArtifactComponents() {
        return artifactComponents;
    }

    public void setArtifactComponents(List<ArtifactComponent> artifactComponents) {
        this.artifactComponents = artifactComponents;
    }

    public String getCveYear() {
        return cveYear;
    }

    public void setCveYear(String cveYear) {
        this.cveYear = cveYear;
    }

    public String getCveDigits() {
        return cveDigits;
    }

    public void setCveDigits(String cveDigits) {
        this.cveDigits = cveDigits;
    }

    public CVEStatus getCveStatus() {
        return cveStatus;
    }

    public void setCveStatus(CVEStatus cveStatus) {
        this.cveStatus = cveStatus;
    }

    public List<ArtifactLink> getArtifactLinks() {
        return artifactLinks;
    }

    public void setArtifactLinks(List<ArtifactLink> artifactLinks) {
        this.artifactLinks = artifactLinks;
    }

    public Researcher getResearcher() {
        return researcher;
    }

    public void setResearcher(Researcher researcher) {
        this.researcher = researcher;
    }

    public boolean isCommunity() {
        return community;
    }

    public void setCommunity(boolean community) {
        this.community = community;
    }

    public int getPriceInCents() {
        return priceInCents;
    }

    public void setPriceInCents(int priceInCents) {
        this.priceInCents = priceInCents;
    }

    public Date getDisclosureDate() {
        return disclosureDate;
    }

    public void setDisclosureDate(Date disclosureDate) {
        this.disclosureDate = disclosureDate;
    }

    public boolean getHasExploits() {
        return hasExploits;
    }

    public void setHasExploits(boolean hasExploits) {
        this.hasExploits = hasExploits;
    }

    public Date getReleasedDate() {
        return releasedDate;
    }

    public void setReleasedDate(Date releasedDate) {
        this.releasedDate = releasedDate;
    }

    /**
     * Sets the teardown and links to null and gives each component a new empty version-range list.
     * This mutates this object and the component objects it holds: the components stay, and only
     * their ranges are dropped. The loop reads artifactComponents, so that list must be non-null
     * when this is called.
     */
    public void clearPremiumData() {
        setTeardown(null);
        setArtifactLinks(null);

        for (ArtifactComponent artifactComponent : artifactComponents) {
            artifactComponent.setVersionRanges(new ArrayList<>());
        }
    }

    /**
     * Joins year and digits with a hyphen and adds no prefix, so year 2020 and digits 1234 give
     * 2020-1234; if either part is null the result is empty rather than a partial string.
     */
    public Optional<String> getCve() {
        String cve = (null == cveYear || null == cveDigits) ? null : cveYear + "-" + cveDigits;
        return Optional.ofNullable(cve);
    }

    /**
     * Get the NVD-specified CVSS 3 score.
     */
    public Optional<Float> getNvdCvss3Score() {
        // Wraps the nullable field so that a missing score shows as empty, whereas the CVSS 2
        // getters above return the raw nullable Float.
        return Optional.ofNullable(nvdCvss3Score);
    }

    public void setNvdCvss3Score(Float nvdCvss3Score) {
        this.nvdCvss3Score = nvdCvss3Score;
    }

    /**
     * Get the NVD-specified CVSS 3 vector string.
     */
    public Optional<String> getNvdCvss3Vector() {
        return Optional.ofNullable(nvdCvss3Vector);
    }

    public void setNvdCvss3Vector(String nvdCvss3Vector) {
        this.nvdCvss3Vector = nvdCvss3Vector;
    }

    /**
     * Uses the same Optional wrapping as the NVD CVSS 3 getters, applied to the srcclr CVSS 3
     * fields.
     */
    public Optional<Float> getSrcclrCvss3Score() {
        return Optional.ofNullable(srcclrCvss3Score);
    }

    public void setSrcclrCvss3Score(Float srcclrCvss3Score) {
        this.srcclrCvss3Score = srcclrCvss3Score;
    }

    public Optional<String> getSrcclrCvss3Vector() {
        return Optional.ofNullable(srcclrCvss3Vector);
    }

    public void setSrcclrCvss3Vector(String srcclrCvss3Vector) {
        this.srcclrCvss3Vector = srcclrCvss3Vector;
    }

    @Nullable
    public String getCweId() {
        return cweId;
    }

    public void setCweId(String cweId) {
        this.cweId = cweId;
    }

    @Nullable
    public Date getCvePublishedDate() {
        return cvePublishedDate;
    }

    public void setCvePublishedDate(Date cvePublishedDate) {
        this.cvePublishedDate = cvePublishedDate;
    }

    @Nullable
    public Date getCveLastModifiedDate() {
        return cveLastModifiedDate;
    }

    public void setCveLastModifiedDate(Date cveLastModifiedDate) {
        this.cveLastModifiedDate = cveLastModifiedDate;
    }
}
