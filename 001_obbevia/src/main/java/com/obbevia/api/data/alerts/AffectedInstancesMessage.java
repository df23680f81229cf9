/*
 * Immutable message that names a set of library instance refs together with the kind of change
 * that affected them, a source id and a creation time. Jackson builds it through the annotated
 * constructor, which maps each named JSON property to a parameter, and writes the four annotated
 * fields back out when serializing.
 */
package com.obbevia.api.data.alerts;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDateTime;
import java.util.Set;

import javax.annotation.Nonnull;

public class AffectedInstancesMessage {

  @JsonProperty
  private final Set<String> libraryInstanceRefs;

  @JsonProperty
  private final AffectedSource affectedSource;

  @JsonProperty
  private final LocalDateTime createdDate;

  @JsonProperty
  private final long sourceId;

  public enum RequestOrigin {
    US_EAST, FED, EU
  }

  @JsonCreator
  public AffectedInstancesMessage(
      @JsonProperty("libraryInstanceRefs") Set<String> libraryInstanceRefs,
      @JsonProperty("affectedSource") AffectedSource affectedSource,
      @JsonProperty("sourceId") long sourceId,
      @JsonProperty("createdDate") LocalDateTime createdDate)
  {
    this.libraryInstanceRefs = libraryInstanceRefs;
    this.affectedSource = affectedSource;
    this.sourceId = sourceId;
    this.createdDate = createdDate;
  }

  public Set<String> getLibraryInstanceRefs() {
    return libraryInstanceRefs;
  }

  @Nonnull
  public AffectedSource getAffectedSource() {
    return affectedSource;
  }

  public long getSourceId() {
    return sourceId;
  }

  public LocalDateTime getCreatedDate() {
    return createdDate;
  }
}
