/*
 * Pairs one Evidence with the library it matched, the set of LibraryArtifactApiModel artifacts
 * tied to that library, a url and a commit hash, plus a match count and the EvidenceType it
 * matched on. An object is built empty for JSON binding, from evidence alone, or from evidence,
 * component, artifacts and url together. The remaining fields are then completed through setters.
 */
package com.obbevia.api.data.artifact;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Sets;
import com.obbevia.api.data.HATEOASApiModel;
import com.obbevia.api.data.evidence.Evidence;
import com.obbevia.api.data.evidence.EvidenceType;
import com.obbevia.api.data.evidence.LibraryModel;

import java.util.Set;

import javax.annotation.Nullable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LibraryMatchWithArtifactsApiModel extends HATEOASApiModel {

    private static final long serialVersionUID = 2L;
    
    @JsonProperty("evidence") private Evidence evidence;
    @JsonProperty("component") private LibraryModel component;
    /**
     * A HashSet whose duplicates are decided by LibraryArtifactApiModel.equals on id, so artifacts
     * sharing an id, including all those with a null id, are kept only once.
     */
    @JsonProperty("artifacts") private Set<LibraryArtifactApiModel> artifacts = Sets.newHashSet();
    @JsonProperty("url") private String url;
    /**
     * matchCount and matchedOn carry no JsonProperty annotation, unlike the other fields;
     * matchCount is 0 until it is set.
     */
    private int matchCount;    
    private EvidenceType matchedOn;
    @JsonProperty("commitHash") private String commitHash;
    
    public LibraryMatchWithArtifactsApiModel() {
        
    }   
    
    public LibraryMatchWithArtifactsApiModel(Evidence evidence) {
        this.evidence = evidence;
    }
    
    public LibraryMatchWithArtifactsApiModel(Evidence evidence,
                                             LibraryModel component,
                                             Set<LibraryArtifactApiModel> artifacts,
                                             String url) {
        this.evidence = evidence;
        this.component = component;
        // Stores the caller's set by reference in place of the default empty set, so a null
        // argument leaves artifacts null and later changes to the caller's set show here.
        this.artifacts = artifacts;
        this.url = url;        
    }

    public Evidence getEvidence() {
        return evidence;
    }

    public void setEvidence(Evidence evidence) {
        this.evidence = evidence;
    }

    public LibraryModel getComponent() {
        return component;
    }

    public void setComponent(LibraryModel component) {
        this.component = component;
    }

    public Set<LibraryArtifactApiModel> getArtifacts() {
        return artifacts;
    }

    public void setArtifacts(Set<LibraryArtifactApiModel> artifacts) {
        this.artifacts = artifacts;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getMatchCount() {
        return matchCount;
    }

    public void setMatchCount(int matchCount) {
        this.matchCount = matchCount;
    }        
    
    @Nullable
    public EvidenceType getMatchedOn() {
        return matchedOn;
    }

    public void setMatchedOn(EvidenceType matchedOn) {
        this.matchedOn = matchedOn;
    }
    
    @Nullable
    public String getCommitHash() {
        return commitHash;
    }

    public void setCommitHash(String commitHash) {
        this.commitHash = commitHash;
    }
}
