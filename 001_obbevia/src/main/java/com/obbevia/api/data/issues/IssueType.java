package com.obbevia.api.data.issues;

import java.util.Objects;

/**
 * Represents the different types of issues that we manage.
 *
 */
public enum IssueType {
    VULN,
    OUT_OF_DATE,
    LICENSE;

    /**
     * Every sub-type currently belongs to LICENSE. VULN and OUT_OF_DATE have none.
     */
    public enum SubType {
        NAME(LICENSE),
        COUNT(LICENSE),
        RISK(LICENSE);

        private final IssueType parentType;

        SubType(IssueType parentType) {
            this.parentType = Objects.requireNonNull(parentType, "parentType is required");
        }

        /**
         * This is a defensive check that is to help ensure the matching types are created for issues.
         *
         * @param issueType the other issue type we encountered to compare with the parent type for the subtype
         * @return true if the two match
         * @throws IllegalArgumentException if the other issue type is null
         */
        public boolean validateType(IssueType issueType) {
            if (issueType == null) {
                throw new IllegalArgumentException("issueType cannot be null");
            }

            // Enum constants are singletons, so identity comparison is exact. A mismatched type
            // yields false rather than an exception.
            return issueType == parentType;
        }
    }
}
