/*
 * Builds LicenseData.Usage values that hold four int counts (repos, users, teams, scans) and
 * tracks which counts have been assigned. Setters, which are also bound to JSON field names, store
 * a count and remove its entry from _unsetProperties. Getters and map methods throw
 * IllegalStateException until that count is set. build() requires every count and copies the
 * fields into an immutable Value, while buildPartial() copies whatever is set into a Partial that
 * throws when a missing count is read. Both snapshot types turn back into builders through
 * toBuilder(), which from() uses before falling back to mergeFrom().
 */
package com.obbevia.api.data;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.EnumSet;
import java.util.Objects;
import java.util.function.IntUnaryOperator;

/**
 * Each fluent method returns this cast to LicenseData.Usage.Builder, so any instance that is not
 * of that type would fail the cast.
 */
abstract class LicenseData_Usage_Builder {

    /**
     * Raw counts are meaningful only once their Property is absent from _unsetProperties, because
     * the int field alone cannot tell an assigned 0 from an unassigned one.
     */
    private int repos;

    private int users;

    private int teams;

    private int scans;

    /**
     * Value and Partial snapshots rebuild through toBuilder(), so a Partial's unset counts stay
     * unset. Any other Usage implementation is copied through mergeFrom, which calls all four of
     * its getters.
     */
    public static LicenseData.Usage.Builder from(LicenseData.Usage value) {
        if (value instanceof Rebuildable) {
            return ((Rebuildable) value).toBuilder();
        } else {
            return new LicenseData.Usage.Builder().mergeFrom(value);
        }
    }

    /**
     * Keys used to track assigned counts. toString gives the JSON name, so build() reports missing
     * counts in the form [repos, scans].
     */
    private enum Property {

        REPOS("repos"),

        USERS("users"),

        TEAMS("teams"),

        SCANS("scans");

        private final String name;

        private Property(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * Starts with all four properties, and each setter removes one. build() requires the set to be
     * empty. EnumSet iterates in declaration order, so error messages list repos, users, teams,
     * scans in that order.
     */
    private final EnumSet<Property> _unsetProperties = EnumSet.allOf(Property.class);

    @JsonProperty("repos")
    public LicenseData.Usage.Builder setRepos(int repos) {
        this.repos = repos;
        _unsetProperties.remove(Property.REPOS);
        return (LicenseData.Usage.Builder) this;
    }

    /**
     * Reads the current value through getRepos, so an unset count throws IllegalStateException
     * before the mapper runs. With repos 3 and x -> x + 1, the builder ends at 4.
     */
    public LicenseData.Usage.Builder mapRepos(IntUnaryOperator mapper) {
        Objects.requireNonNull(mapper);
        return setRepos(mapper.applyAsInt(getRepos()));
    }

    /**
     * Fails rather than returning the raw field, so callers cannot mistake an unassigned count for
     * a real one.
     */
    public int getRepos() {
        Preconditions.checkState(!_unsetProperties.contains(Property.REPOS),
                "repos not set");
        return repos;
    }

    @JsonProperty("users")
    public LicenseData.Usage.Builder setUsers(int users) {
        this.users = users;
        _unsetProperties.remove(Property.USERS);
        return (LicenseData.Usage.Builder) this;
    }

    public LicenseData.Usage.Builder mapUsers(IntUnaryOperator mapper) {
        Objects.requireNonNull(mapper);
        return setUsers(mapper.applyAsInt(getUsers()));
    }

    public int getUsers() {
        Preconditions.checkState(!_unsetProperties.contains(Property.USERS),
                "users not set");
        return users;
    }

    @JsonProperty("teams")
    public LicenseData.Usage.Builder setTeams(int teams) {
        this.teams = teams;
        _unsetProperties.remove(Property.TEAMS);
        return (LicenseData.Usage.Builder) this;
    }

    public LicenseData.Usage.Builder mapTeams(IntUnaryOperator mapper) {
        Objects.requireNonNull(mapper);
        return setTeams(mapper.applyAsInt(getTeams()));
    }

    public int getTeams() {
        Preconditions.checkState(!_unsetProperties.contains(Property.TEAMS),
                "teams not set");
        return teams;
    }

    @JsonProperty("scans")
    public LicenseData.Usage.Builder setScans(int scans) {
        this.scans = scans;
        _unsetProperties.remove(Property.SCANS);
        return (LicenseData.Usage.Builder) this;
    }

    public LicenseData.Usage.Builder mapScans(IntUnaryOperator mapper) {
        Objects.requireNonNull(mapper);
        return setScans(mapper.applyAsInt(getScans()));
    }

    public int getScans() {
        Preconditions.checkState(!_unsetProperties.contains(Property.SCANS),
                "scans not set");
        return scans;
    }

    /**
     * Copies a count from value when a fresh Builder leaves it unset or holds a different value
     * for it. If the fresh builder already holds the same value, the count here is left as it was.
     * A Partial passed in throws UnsupportedOperationException for any count it lacks.
     */
    public LicenseData.Usage.Builder mergeFrom(LicenseData.Usage value) {
        LicenseData_Usage_Builder defaults = new LicenseData.Usage.Builder();
        if (defaults._unsetProperties.contains(Property.REPOS) ||
                (value.getRepos() != defaults.getRepos())) {
            setRepos(value.getRepos());
        }
        if (defaults._unsetProperties.contains(Property.USERS) ||
                (value.getUsers() != defaults.getUsers())) {
            setUsers(value.getUsers());
        }
        if (defaults._unsetProperties.contains(Property.TEAMS) ||
                (value.getTeams() != defaults.getTeams())) {
            setTeams(value.getTeams());
        }
        if (defaults._unsetProperties.contains(Property.SCANS) ||
                (value.getScans() != defaults.getScans())) {
            setScans(value.getScans());
        }
        return (LicenseData.Usage.Builder) this;
    }

    public LicenseData.Usage.Builder mergeFrom(LicenseData.Usage.Builder template) {
        // The upcast is needed because private members such as _unsetProperties cannot be reached
        // through a reference of the subclass type.
        LicenseData_Usage_Builder base = template;
        LicenseData_Usage_Builder defaults = new LicenseData.Usage.Builder();
        // Only counts the template has set are copied, so merging a half-filled builder never
        // overwrites counts here with unassigned fields. After that check, the comparison with the
        // fresh builder works as in the other mergeFrom.
        if (!base._unsetProperties.contains(Property.REPOS) &&
                (defaults._unsetProperties.contains(Property.REPOS) ||
                        (template.getRepos() != defaults.getRepos()))) {
            setRepos(template.getRepos());
        }
        if (!base._unsetProperties.contains(Property.USERS) &&
                (defaults._unsetProperties.contains(Property.USERS) ||
                        (template.getUsers() != defaults.getUsers()))) {
            setUsers(template.getUsers());
        }
        if (!base._unsetProperties.contains(Property.TEAMS) &&
                (defaults._unsetProperties.contains(Property.TEAMS) ||
                        (template.getTeams() != defaults.getTeams()))) {
            setTeams(template.getTeams());
        }
        if (!base._unsetProperties.contains(Property.SCANS) &&
                (defaults._unsetProperties.contains(Property.SCANS) ||
                        (template.getScans() != defaults.getScans()))) {
            setScans(template.getScans());
        }
        return (LicenseData.Usage.Builder) this;
    }

    /**
     * Resets the fields and the unset set to whatever a brand-new Builder holds, so this builder
     * can be reused from scratch.
     */
    public LicenseData.Usage.Builder clear() {
        LicenseData_Usage_Builder defaults = new LicenseData.Usage.Builder();
        repos = defaults.repos;
        users = defaults.users;
        teams = defaults.teams;
        scans = defaults.scans;
        // Cleared and refilled in place because the field is final.
        _unsetProperties.clear();
        _unsetProperties.addAll(defaults._unsetProperties);
        return (LicenseData.Usage.Builder) this;
    }

    public LicenseData.Usage build() {
        // With only users and teams set, this throws IllegalStateException with the message "Not
        // set: [repos, scans]".
        Preconditions.checkState(_unsetProperties.isEmpty(), "Not set: %s", _unsetProperties);
        return new Value(this);
    }

    /**
     * Skips the completeness check. The result's getters throw for counts that were never set.
     */
    @VisibleForTesting
    public LicenseData.Usage buildPartial() {
        return new Partial(this);
    }

    /**
     * Common supertype of both snapshots, so from() can recognise them and rebuild a builder
     * without calling their getters.
     */
    private static abstract class Rebuildable extends LicenseData.Usage {

        public abstract LicenseData.Usage.Builder toBuilder();
    }

    /**
     * Immutable copy of a complete builder. The fields are copied in the constructor, so later
     * builder changes do not reach it.
     */
    private static final class Value extends Rebuildable {

        private final int repos;

        private final int users;

        private final int teams;

        private final int scans;

        private Value(LicenseData_Usage_Builder builder) {
            this.repos = builder.repos;
            this.users = builder.users;
            this.teams = builder.teams;
            this.scans = builder.scans;
        }

        @JsonProperty("repos")
        @Override
        public int getRepos() {
            return repos;
        }

        @JsonProperty("users")
        @Override
        public int getUsers() {
            return users;
        }

        @JsonProperty("teams")
        @Override
        public int getTeams() {
            return teams;
        }

        @JsonProperty("scans")
        @Override
        public int getScans() {
            return scans;
        }

        @Override
        public LicenseData.Usage.Builder toBuilder() {
            LicenseData_Usage_Builder builder = new LicenseData.Usage.Builder();
            builder.repos = repos;
            builder.users = users;
            builder.teams = teams;
            builder.scans = scans;
            // Marks every count as set, matching what build() checked before it created this
            // Value.
            builder._unsetProperties.clear();
            return (LicenseData.Usage.Builder) builder;
        }

        /**
         * Only another Value can be equal. A Partial holding the same four numbers is not equal,
         * nor is any other Usage implementation.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Value)) {
                return false;
            }
            Value other = (Value) obj;
            return repos == other.repos &&
                    users == other.users &&
                    teams == other.teams &&
                    scans == other.scans;
        }

        @Override
        public int hashCode() {
            return Objects.hash(repos, users, teams, scans);
        }

        @Override
        public String toString() {
            return "Usage{" +
                    "repos=" + repos +
                    ", users=" + users +
                    ", teams=" + teams +
                    ", scans=" + scans +
                    "}";
        }
    }

    /**
     * Snapshot that may lack counts. Getters for unset counts throw UnsupportedOperationException
     * rather than the builder's IllegalStateException.
     */
    private static final class Partial extends Rebuildable {

        private final int repos;

        private final int users;

        private final int teams;

        private final int scans;

        private final EnumSet<Property> _unsetProperties;

        Partial(LicenseData_Usage_Builder builder) {
            this.repos = builder.repos;
            this.users = builder.users;
            this.teams = builder.teams;
            this.scans = builder.scans;
            // Cloned so that later setter calls on the builder cannot change which counts this
            // Partial treats as set.
            this._unsetProperties = builder._unsetProperties.clone();
        }

        @JsonProperty("repos")
        @Override
        public int getRepos() {
            if (_unsetProperties.contains(Property.REPOS)) {
                throw new UnsupportedOperationException("repos not set");
            }
            return repos;
        }

        @JsonProperty("users")
        @Override
        public int getUsers() {
            if (_unsetProperties.contains(Property.USERS)) {
                throw new UnsupportedOperationException("users not set");
            }
            return users;
        }

        @JsonProperty("teams")
        @Override
        public int getTeams() {
            if (_unsetProperties.contains(Property.TEAMS)) {
                throw new UnsupportedOperationException("teams not set");
            }
            return teams;
        }

        @JsonProperty("scans")
        @Override
        public int getScans() {
            if (_unsetProperties.contains(Property.SCANS)) {
                throw new UnsupportedOperationException("scans not set");
            }
            return scans;
        }

        /**
         * Builder whose build() returns another Partial, so a Partial that is rebuilt and edited
         * does not fail the completeness check.
         */
        private static class PartialBuilder extends LicenseData.Usage.Builder {

            @Override
            public LicenseData.Usage build() {
                return buildPartial();
            }
        }

        /**
         * Copies both the counts and the unset set, so unset counts stay unset in the new builder.
         */
        @Override
        public LicenseData.Usage.Builder toBuilder() {
            LicenseData_Usage_Builder builder = new PartialBuilder();
            builder.repos = repos;
            builder.users = users;
            builder.teams = teams;
            builder.scans = scans;
            builder._unsetProperties.clear();
            builder._unsetProperties.addAll(_unsetProperties);
            return (LicenseData.Usage.Builder) builder;
        }

        /**
         * The unset sets take part in the comparison, so two Partials with identical field values
         * differ if different counts were assigned.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Partial)) {
                return false;
            }
            Partial other = (Partial) obj;
            return repos == other.repos &&
                    users == other.users &&
                    teams == other.teams &&
                    scans == other.scans &&
                    Objects.equals(_unsetProperties, other._unsetProperties);
        }

        @Override
        public int hashCode() {
            return Objects.hash(repos, users, teams, scans, _unsetProperties);
        }

        /**
         * Lists only assigned counts: with users 5 and scans 2 set, it gives "partial
         * Usage{users=5, scans=2}". The separator is set after each included entry, so no leading
         * comma appears.
         */
        @Override
        public String toString() {
            StringBuilder result = new StringBuilder("partial Usage{");
            String separator = "";
            if (!_unsetProperties.contains(Property.REPOS)) {
                result.append("repos=").append(repos);
                separator = ", ";
            }
            if (!_unsetProperties.contains(Property.USERS)) {
                result.append(separator).append("users=").append(users);
                separator = ", ";
            }
            if (!_unsetProperties.contains(Property.TEAMS)) {
                result.append(separator).append("teams=").append(teams);
                separator = ", ";
            }
            if (!_unsetProperties.contains(Property.SCANS)) {
                result.append(separator).append("scans=").append(scans);
            }
            return result.append("}").toString();
        }
    }
}
