/*
 * Describes one library as read from JSON, with its versions held as LibraryInstanceModel objects.
 * Jackson writes the private fields directly through @JsonProperty. There are no setters, so after
 * deserialization only the returned instances list can change the object. Unknown properties are
 * ignored, and any property the JSON omits leaves its field null, except the instance list.
 */
package com.obbevia.api.data.evidence;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import javax.annotation.Nullable;

/**
 * A library as the server describes it: names, coordinates, project links, its latest release and
 * the instances (versions) that matched. Filled by Jackson; unknown JSON properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LibraryModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so it is null when the JSON has no id.
     */
    @JsonProperty private Long id;
    @JsonProperty private String name;
    @JsonProperty private String description;
    @JsonProperty private String languageType; // ex. JAVA
    @JsonProperty private String coordinateType; // ex. MAVEN
    @JsonProperty private String coordinate1;
    @JsonProperty private String coordinate2;
    @JsonProperty private String author;
    @JsonProperty private String authorUrl;
    @JsonProperty private String bugTrackerUrl;
    @JsonProperty private String codeRepoType;
    @JsonProperty private String codeRepoUrl;
    @JsonProperty private LibraryInstanceModel latestRelease;
    /**
     * Starts as an empty list, so an omitted property gives an empty list rather than null.
     */
    @JsonProperty private List<LibraryInstanceModel> instances = Lists.newArrayList();

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    public String getLanguageType() {
        return languageType;
    }

    public String getCoordinateType() {
        return coordinateType;
    }

    public String getCoordinate1() {
        return coordinate1;
    }

    @Nullable
    public String getCoordinate2() {
        return coordinate2;
    }

    @Nullable
    public String getAuthor() {
        return author;
    }

    @Nullable
    public String getAuthorUrl() {
        return authorUrl;
    }

    @Nullable
    public String getBugTrackerUrl() {
        return bugTrackerUrl;
    }

    @Nullable
    public String getCodeRepoType() {
        return codeRepoType;
    }

    @Nullable
    public String getCodeRepoUrl() {
        return codeRepoUrl;
    }

    public LibraryInstanceModel getLatestRelease() {
        return latestRelease;
    }

    public List<LibraryInstanceModel> getInstances() {
        // Returns the field itself, so changes through the returned list alter this object.
        return instances;
    }
}
