/*
 * Holds one yarn.lock entry: its declaration key, version, resolved value and four dependency
 * lists. Instances come only from Builder, whose lists start empty and whose list setters ignore
 * null, so every built package has non-null lists, which toString relies on. Static helpers join a
 * package name and a version range with @ and split a declaration back to its package name,
 * handling scoped names that begin with @. equals and hashCode cover all seven fields.
 */
package com.obbevia.engine.component.yarn;

import com.obbevia.engine.component.natives.parsing.NPMPackage;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

/**
 * Represents a yarn package entry, created through {@link Builder}.
 */
public class YarnPackage {
    public static String getFullDeclaration(
        @Nonnull String packageName, @Nonnull String versionDeclaration) {
        return packageName + FULL_DECLARATION_DELIMITER + versionDeclaration;
    }

    public static String getPackageNameFromFullDeclaration(
        @Nonnull String fullDeclaration) {
        // A lastIndexOf of -1 means there is no @ at all, and 0 means the only @ is a scope's
        // leading one, as in "@babel/core".
        if (fullDeclaration.lastIndexOf(FULL_DECLARATION_DELIMITER) <= 0) {
            // No version part, so the declaration is the package name itself
            return fullDeclaration;
        }
        // Both patterns are greedy, so the split falls at the last @. "@babel/core@^7.0.0" matches
        // the scoped pattern with group "@babel/core". "lodash@^4.17.0" has only one @, so it
        // fails the scoped pattern and falls through to the plain one, giving "lodash".
        Matcher matchScopedName = SCOPED_NAME_PATTERN.matcher(fullDeclaration);
        Matcher matchNonScopedName =
            NONSCOPED_NAME_PATTERN.matcher(fullDeclaration);
        if (matchScopedName.find()) {
            return matchScopedName.group(1);
        } else if (matchNonScopedName.find()) {
            return matchNonScopedName.group(1);
        } else {
            throw new IllegalArgumentException(
                "Unexpected declaration format: '" + fullDeclaration + "'.");
        }
    }

    /**
     * The list setters store the caller's list itself, replacing whatever was there, while the
     * singular with...Dependency methods append to the current list. So calling withDependency and
     * then withDependencies discards the appended entry, and the reverse order appends into the
     * caller's list.
     */
    public static class Builder {
        private String declaration;
        private String version;
        private String resolved;
        private List<NPMPackage> dependencies = new ArrayList<>();
        private List<NPMPackage> optionalDependencies = new ArrayList<>();
        private List<NPMPackage> peerDependencies = new ArrayList<>();
        private List<NPMPackage> devDependencies = new ArrayList<>();

        public Builder() {
        }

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

        public Builder withDependencies(List<NPMPackage> dependencies) {
            // A null argument leaves the current list in place, which keeps the list non-null.
            if (dependencies != null) {
                this.dependencies = dependencies;
            }
            return this;
        }

        public Builder withDependency(String name, String version) {
            this.dependencies.add(new NPMPackage(name, version));
            return this;
        }

        public Builder withOptionalDependencies(List<NPMPackage> optionalDependencies) {
            if (optionalDependencies != null) {
                this.optionalDependencies = optionalDependencies;
            }
            return this;
        }

        public Builder withOptionalDependency(String name, String version) {
            this.optionalDependencies.add(new NPMPackage(name, version));
            return this;
        }

        public Builder withPeerDependencies(List<NPMPackage> peerDependencies) {
            if (peerDependencies != null) {
                this.peerDependencies = peerDependencies;
            }
            return this;
        }

        public Builder withPeerDependency(String name, String version) {
            this.peerDependencies.add(new NPMPackage(name, version));
            return this;
        }

        public Builder withDevDependencies(List<NPMPackage> devDependencies) {
            if (devDependencies != null) {
                this.devDependencies = devDependencies;
            }
            return this;
        }

        public Builder withDevDependency(String name, String version) {
            this.devDependencies.add(new NPMPackage(name, version));
            return this;
        }

        /**
         * The new package takes the builder's list references, so later with...Dependency calls on
         * this builder also change the built package.
         */
        public YarnPackage build() {
            return new YarnPackage(this);
        }
    }

    private static final String FULL_DECLARATION_DELIMITER = "@";
    private static final Pattern SCOPED_NAME_PATTERN = Pattern.compile("(@.*/.*)@.*");
    /**
     * Group 1 is everything before the final @.
     */
    private static final Pattern NONSCOPED_NAME_PATTERN = Pattern.compile("(.*)@.*");

    private String declaration;
    private String version;
    private String resolved;
    private List<NPMPackage> dependencies;
    private List<NPMPackage> optionalDependencies;
    private List<NPMPackage> peerDependencies;
    private List<NPMPackage> devDependencies;

    private YarnPackage(Builder builder) {
        this.declaration = builder.declaration;
        this.version = builder.version;
        this.resolved = builder.resolved;
        this.dependencies = builder.dependencies;
        this.optionalDependencies = builder.optionalDependencies;
        this.peerDependencies = builder.peerDependencies;
        this.devDependencies = builder.devDependencies;
    }

    /**
     * Lists compare by List.equals, so dependency order matters. The getClass check, unlike
     * instanceof, keeps subclass instances unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final YarnPackage yarnPackage = (YarnPackage) o;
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
        return Objects.hash(declaration, version, resolved, dependencies, optionalDependencies, peerDependencies, devDependencies);
    }

    @Override
    public String toString() {
        return "YarnPackage{" +
            "declaration='" + declaration + '\'' +
            ", version='" + version + '\'' +
            ", resolved='" + resolved + '\'' +
            ", no. of deps='" + dependencies.size() + '\'' +
            ", no. of optDeps='" + optionalDependencies.size() + '\'' +
            ", no. of peerDeps='" + peerDependencies.size() + '\'' +
            ", no. of devDeps='" + devDependencies.size() +
            '}';
    }

    public String getDeclaration() {
        return this.declaration;
    }

    public String getVersion() {
        return this.version;
    }

    public String getResolved() {
        return this.resolved;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it changes this package and its
     * hash code.
     */
    public List<NPMPackage> getDependencies() {
        return this.dependencies;
    }

    public List<NPMPackage> getOptionalDependencies() {
        return this.optionalDependencies;
    }

    public List<NPMPackage> getPeerDependencies() {
        return this.peerDependencies;
    }

    public List<NPMPackage> getDevDependencies() {
        return this.devDependencies;
    }
}
