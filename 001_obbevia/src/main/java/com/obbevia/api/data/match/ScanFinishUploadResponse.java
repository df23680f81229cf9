/*
 * Code creates it through the nested Builder, whose chained with- setters feed the private
 * constructor, while Jackson uses the package-private no-arg constructor and fills the annotated
 * fields, skipping unknown properties. The constructor copies the Builder's values once, so later
 * setter calls on that Builder leave an already built response unchanged. Any field never set
 * stays null.
 */
package com.obbevia.api.data.match;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obbevia.api.data.HATEOASApiModel;

import javax.annotation.Nullable;

/**
 * Response to a finish upload request, carrying an exit code, a message and issues.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ScanFinishUploadResponse extends HATEOASApiModel {

  /**
   * A boxed Integer, so an absent exit code stays null instead of defaulting to 0.
   */
  @JsonProperty
  private Integer exitCode;

  @JsonProperty
  private String message;

  @JsonProperty
  private String issues;

  public static class Builder {

    // Our parameters
    private Integer exitCode;
    private String message;
    private String issues;

    // Setter functions to populate our fields
    public Builder withExitCode(final Integer exitCode) {
      this.exitCode = exitCode;
      return this;
    }

    public Builder withMessage(final String message) {
      this.message = message;
      return this;
    }

    public Builder withIssues(final String issues) {
      this.issues = issues;
      return this;
    }

    /**
     * Each call makes a new response from the Builder's current values, so one Builder can produce
     * several.
     */
    public ScanFinishUploadResponse build() {
      return new ScanFinishUploadResponse(this);
    }
  }

  ScanFinishUploadResponse() {
    // jackson constructor
  }

  private ScanFinishUploadResponse(final Builder builder) {
    exitCode = builder.exitCode;
    message = builder.message;
    issues = builder.issues;
  }

  @Nullable
  public Integer getExitCode() {
    return this.exitCode;
  }

  @Nullable
  public String getMessage() {
    return this.message;
  }

  @Nullable
  public String getIssues() {
    return this.issues;
  }

}
