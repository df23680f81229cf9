/*
 * Describes the update advice for one library: its name, language, evidence, target version and
 * whether updating breaks the build. Jackson builds instances through the nested Builder and
 * ignores unknown JSON fields.
 */
package com.obbevia.util.config;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.obbevia.api.data.evidence.Evidence;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = UpdateAdvice.Builder.class)
public interface UpdateAdvice {
    /**
     * Each constant carries the short text shown for it, and NO_INFO displays a dash.
     */
    enum BuildBreakingState {
        NO("No"),
        YES("Yes"),
        NO_INFO("-");

        private final String text;

        BuildBreakingState(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    String getLibraryName();

    String getLanguageType();

    Evidence getEvidence();

    String getUpdateToVersion();

    BuildBreakingState getBuildBreakingState();

    public class Builder extends
            UpdateAdvice_Builder {
    }
}
