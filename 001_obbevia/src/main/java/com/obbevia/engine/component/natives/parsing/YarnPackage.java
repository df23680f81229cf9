/*
 * Holds one yarn.lock entry: its declaration, version, resolved value and four dependency maps of
 * name to version range. YarnLockParser creates it through the nested Builder. Fields are set only
 * by the private constructor and have no setters, and equals and hashCode cover all seven of them.
 * The static helpers convert between a package name plus version range and the name@range
 * declaration form.
 */
package com.obbevia.engine.component.natives.parsing;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

/**
 * Represents a yarn package declaration
 * ex/
 * @babel/core@^7.0.0
 * 
 * Yarn packages in a yarn.lock file take on the form:
 *  <packageDeclaration>:
 *    version "<versionVal>"
 *    resolved "<resolvedVal>"
 *    dependencies: <depsKeyValStrs>
 *    optionalDependencies: <optDepsKeyValStrs>
 *    peerDependencies: <peerDepsKeyValStrs>
 *    devDependencies: <devDepsKeyValStrs>
 * 
 * where <depsKeyValStrs> (for example) is zero or more of:
 *   '<depName>' '<depVersReq>'
 * 
 * A package can have 0 or more of the 4 dependency fields:
 *     - dependencies
 *     - optionalDependencies
 *     - peerDependencies
 *     - devDependencies
 *     as these fields map to <depKeyValStrs>
 * 
 *      ex/
 *      '@babel/generator@^7.0.0'
 *      '@babel/types@^7.0.0'
 *      jsesc '^2.5.1'
 *      lodash '^4.17.5'
 */
public class YarnPackage {
    /**
     * Used to join name and range, and by lastIndexOf to decide whether a declaration has a
     * version part at all.
     */
    private static final String FULL_DECLARATION_DELIMITER = "@";

    /**
     * Each with-method returns the builder itself for chaining. parseHelper makes a new builder
     * for every entry, since nothing here resets one.
     */
    public static class Builder {
        private String declaration;
        private String version;
        private String resolved;

        /**
         * Empty defaults mean a package without one of these fields gets an empty map rather than
         * null; toString's size() calls rely on this.
         */
        private Map<String, String> dependencies = new HashMap<>();
        private Map<String, String> optionalDependencies = new HashMap<>();
        private Map<String, String> peerDependencies = new HashMap<>();
        private Map<String, String> devDependencies = new HashMap<>();

        public Builder withDeclaration(String declaration) {
            this.declaration = declaration;
            return this;
        }

        public Builder withVersion(String version) {
            this.version = version;
            return this;
        }

        public Builder withResolved(String resolved) {
            this.resolved = resolved;
            return this;
        }

        /**
         * A null argument is ignored and keeps the current map. A non-null one replaces it
         * wholesale, with no merging of entries.
         */
        public Builder withDependencies(Map<String, String> dependencies) {
            if (dependencies != null) {
                this.dependencies = dependencies;
            }
            return this;
        }

        public Builder withOptionalDependencies(Map<String, String> optionalDependencies) {
            if (optionalDependencies != null) {
                this.optionalDependencies = optionalDependencies;
            }
            return this;
        }

        public Builder withPeerDependencies(Map<String, String> peerDependencies) {
            if (peerDependencies != null) {
                this.peerDependencies = peerDependencies;
            }
            return this;
        }

        public Builder withDevDependencies(Map<String, String> devDependencies) {
            if (devDependencies != null) {
                this.devDependencies = devDependencies;
            }
            return this;
        }

        /**
         * The maps are passed by reference, so later changes to a map handed to the builder also
         * show in the built package.
         */
        public YarnPackage build() {
            return new YarnPackage(
                declaration, version, resolved, dependencies,
                optionalDependencies, peerDependencies, devDependencies
            );
        }
    }

    /**
     * Get the fullDeclaration from the packageName & versionDeclaration.
     * 
     * ex/ packageName: @babel/generator
     *     versionDeclaration: ^7.0.0
     *     fullDeclaration: @babel/generator@^7.0.0
     *     
     *     packageName: fbjs
     *     versionDeclaration: ^0.8.16
     *     fullDeclaration: fbjs@^0.8.16
     * @param packageName
     * @param versionDeclaration
     * @return The fullDeclaration of this yarnPackage
     */
    public static String getFullDeclaration(@Nonnull String packageName, @Nonnull String versionDeclaration) {
        // Inverse of the name lookup below:
        // getPackageNameFromFullDeclaration(getFullDeclaration("@babel/generator", "^7.0.0"))
        // yields "@babel/generator" again.
        return packageName + FULL_DECLARATION_DELIMITER + versionDeclaration;
    }

    private static final Pattern SCOPED_NAME_PATTERN = Pattern.compile("(@.*/.*)@.*");
    /**
     * The greedy group takes everything before the last "@": "fbjs@^0.8.16" gives "fbjs", and
     * "lodash@^4.17.5" gives "lodash".
     */
    private static final Pattern NONSCOPED_NAME_PATTERN = Pattern.compile("(.*)@.*");
    /**
     * Retrieves the name part in a yarn.lock declaration.
     * @param fullDeclaration
     * @return The name portion of the fullDeclaration
     */
    public static String getPackageNameFromFullDeclaration(@Nonnull String fullDeclaration) {
        // Test for dependencies that have no possible version validation, for example: 
        // socket.io-client>socket.io-adapter
        if (fullDeclaration.lastIndexOf(FULL_DECLARATION_DELIMITER) <= 0) {
            // No "@" after the first character means there is no version part, so the whole
            // string is the name.
            return fullDeclaration;
        }

        // Both matchers are built up front and the scoped one is tried first. find() may start a
        // match at any position, not only at the beginning.
        Matcher matchScopedName = SCOPED_NAME_PATTERN.matcher(fullDeclaration);
        Matcher matchNonScopedName = NONSCOPED_NAME_PATTERN.matcher(fullDeclaration);

        if (matchScopedName.find()) {
            return matchScopedName.group(1);
        } else if (matchNonScopedName.find()) {
            return matchNonScopedName.group(1);
        } else {
            throw new IllegalArgumentException("Unexpected declaration format: '" + fullDeclaration + "'.");
        }
    }

    private String declaration;
    private String version;
    private String resolved;

    // Dependencies
    private Map<String, String> dependencies;
    /**
     * Like the map above, these map a dependency name to its version range as read from the JSON.
     */
    private Map<String, String> optionalDependencies;
    private Map<String, String> peerDependencies;
    private Map<String, String> devDependencies;

    /**
     * Only Builder.build calls this; values are stored without checks or copies.
     */
    private YarnPackage(
        String declaration, String version, String resolved, Map<String, String> dependencies,
        Map<String, String> optionalDependencies, Map<String, String> peerDependencies,
        Map<String, String> devDependencies) {
        this.declaration = declaration;
        this.version = version;
        this.resolved = resolved;

        this.dependencies = dependencies;
        this.optionalDependencies = optionalDependencies;
        this.peerDependencies = peerDependencies;
        this.devDependencies = devDependencies;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        YarnPackage yarnPackage = (YarnPackage) o;
        // Map fields compare by content. The getClass check above means a subclass instance never
        // equals a YarnPackage.
        return Objects.equals(declaration, yarnPackage.getDeclaration()) &&
            Objects.equals(version, yarnPackage.getVersion()) &&
            Objects.equals(resolved, yarnPackage.getResolved()) &&
            Objects.equals(dependencies, yarnPackage.getDependencies()) &&
            Objects.equals(optionalDependencies, yarnPackage.getOptionalDependencies()) &&
            Objects.equals(peerDependencies, yarnPackage.getPeerDependencies()) &&
            Objects.equals(devDependencies, yarnPackage.getDevDependencies());
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal packages hash alike; because map contents feed
        // the hash, changing a map after use as a hash key changes the hash.
        return Objects.hash(
            declaration, version, resolved, dependencies,
            optionalDependencies, peerDependencies, devDependencies
        );
    }

    @Override
    public String toString() {
        // Prints only the sizes of the dependency maps, which assumes they are non-null, as the
        // builder ensures.
        return "YarnPackage{" +
            "declaration='" + declaration + '\'' +
            ", version='" + version + '\'' +
            ", resolved='" + resolved + '\'' +
            ", no. of deps='" + dependencies.size() + '\'' +
            ", no. of optDeps='" + optionalDependencies.size() + '\'' +
            ", no. of peerDeps='" + peerDependencies.size() + '\'' +
            ", no. of devDeps='" + devDependencies.size() + '}';
    }

    public String getDeclaration() {
        return declaration;
    }

    public String getVersion() {
        return version;
    }

    public String getResolved() {
        return resolved;
    }

    /**
     * Returns the stored map itself, so a caller's changes alter this package and its hashCode.
     */
    public Map<String, String> getDependencies() {
        return dependencies;
    }

    public Map<String, String> getOptionalDependencies() {
        return optionalDependencies;
    }

    public Map<String, String> getPeerDependencies() {
        return peerDependencies;
    }

    public Map<String, String> getDevDependencies() {
        return devDependencies;
    }
}
