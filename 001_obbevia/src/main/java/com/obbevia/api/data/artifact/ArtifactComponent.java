/*
 * Holds one component that an artifact refers to, as a Jackson-mapped and Serializable bean whose
 * coordinates, ids, hash, version ranges and library metadata are plain fields with accessors. The
 * name and coordinate type have no setters of their own. They are filled together by
 * setLibraryMetadata from a LibraryModel, or directly from JSON through their field annotations.
 * Unknown JSON properties are ignored rather than failing the read.
 */
package com.obbevia.api.data.artifact;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Lists;
import com.obbevia.api.data.evidence.LibraryModel;

import java.io.Serializable;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ArtifactComponent implements Serializable {

    private static final long serialVersionUID = 2L;

    @JsonProperty private String coordOne;
    @JsonProperty private String coordTwo;
    @JsonProperty private Long componentId;
    @JsonProperty private String componentLatestRelease;
    @JsonProperty private String coordHash;
    /**
     * Starts as an empty mutable list, so a component read without ranges does not yield null
     * here; LibraryArtifactApiModel.clearPremiumData swaps it for a fresh empty list.
     */
    @JsonProperty private List<VersionRange> versionRanges = Lists.newArrayList();
    @JsonProperty private String componentName;
    @JsonProperty private String componentCoordinateType;


    public String getCoordOne() {
        return coordOne;
    }

    public void setCoordOne(String coordOne) {
        this.coordOne = coordOne;
    }

    public String getCoordTwo() {
        return coordTwo;
    }

    public void setCoordTwo(String coordTwo) {
        this.coordTwo = coordTwo;
    }

    public Long getComponentId() {
        return componentId;
    }

    public void setComponentId(Long componentId) {
        this.componentId = componentId;
    }

    public String getComponentLatestRelease() {
        return componentLatestRelease;
    }

    public void setComponentLatestRelease(String componentLatestRelease) {
        this.componentLatestRelease = componentLatestRelease;
    }

    public String getCoordHash() {
        return coordHash;
    }

    public void setCoordHash(String coordHash) {
        this.coordHash = coordHash;
    }

    public List<VersionRange> getVersionRanges() {
        return versionRanges;
    }

    public void setVersionRanges(List<VersionRange> versionRanges) {
        this.versionRanges = versionRanges;
    }

    @Nullable
    public String getComponentName() {
        return componentName;
    }

    @Nullable
    public String getComponentCoordinateType() {
        return componentCoordinateType;
    }

    /**
     * Copies both values in one call and overwrites any earlier ones; until it runs, both getters
     * return null unless JSON supplied them.
     */
    public void setLibraryMetadata(@Nonnull LibraryModel libraryModel) {
        componentName = libraryModel.getName();
        componentCoordinateType = libraryModel.getCoordinateType();
    }
}
