/*
 * Mutable builder base for CollectorData that holds four attributes, rejects null through its
 * object setters, and snapshots its state into immutable Value objects (build) or Partial objects
 * (buildPartial). Both result types extend Rebuildable, so from can turn them back into builders
 * through toBuilder. mergeFrom copies only those attributes that differ from a freshly constructed
 * CollectorData.Builder, so defaults in the source never overwrite this builder. Every fluent
 * method casts this to CollectorData.Builder, which relies on each instance being that subclass or
 * one derived from it.
 */
package com.obbevia.api.data.analytics;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;

import java.util.Objects;
import java.util.function.UnaryOperator;

abstract class CollectorData_Builder {
    
    /**
     * These fields are null or false until the CollectorData.Builder constructor runs its setters.
     * The nested Value, Partial and toBuilder code reads and writes them directly.
     */
    private String collectorName;
    private String buildCommand;
    private BuildCommandType buildCommandType;
    private boolean buildCommandSuccessful;
    
    /**
     * Creates a builder for {@link com.obbevia.api.data.analytics.CollectorData CollectorData} copy.
     * @param instance The instance to copy
     * @return A copied builder
     */
    public static CollectorData.Builder from(CollectorData instance) {
        // Value and Partial both extend Rebuildable and rebuild themselves. A Partial returns a
        // PartialBuilder, so its partial nature survives the round trip.
        if (instance instanceof Rebuildable) {
            return ((Rebuildable) instance).toBuilder();
        } else {
            // Any other CollectorData implementation is merged onto defaults. A null instance, or
            // a getter returning null, ends in a NullPointerException: for example, null differs
            // from "", so setCollectorName(null) is called.
            return new CollectorData.Builder()
                .mergeFrom(instance);
        }
    }
    
    /**
     * Initializes the value for the {@link CollectorData#getCollectorName() collectorName} attribute.
     * @param collectorName The value for collectorName 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("collectorName") 
    public CollectorData.Builder setCollectorName(String collectorName) {
        // requireNonNull throws a NullPointerException on null, so a set value is never null.
        this.collectorName = Objects.requireNonNull(collectorName);
        // Safe only because the concrete builders are CollectorData.Builder or its PartialBuilder
        // subclass.
        return (CollectorData.Builder) this;
    }
    
    /**
     * Reads the current value, applies the mapper and stores the result through the setter, so a
     * null result throws. Example: mapCollectorName(String::trim) on " maven " stores "maven".
     */
    public CollectorData.Builder mapCollectorName(UnaryOperator<String> mapper) {
        return setCollectorName(mapper.apply(getCollectorName()));
    }
    
    public String getCollectorName() {
      return collectorName;
    }
    
    /**
     * Initializes the value for the {@link CollectorData#getBuildCommand() buildCommand} attribute.
     * @param buildCommand The value for buildCommand 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("buildCommand") 
    public CollectorData.Builder setBuildCommand(String buildCommand) {
        this.buildCommand = Objects.requireNonNull(buildCommand);
        return (CollectorData.Builder) this;
    }
    
    public CollectorData.Builder mapBuildCommand(UnaryOperator<String> mapper) {
        return setBuildCommand(mapper.apply(getBuildCommand()));
    }
    
    public String getBuildCommand() {
      return buildCommand;
    }
    
    /**
     * Initializes the value for the {@link CollectorData#getBuildCommandType() buildCommandType} attribute.
     * @param buildCommandType The value for buildCommandType 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("buildCommandType") 
    public CollectorData.Builder setBuildCommandType(BuildCommandType buildCommandType) {
        this.buildCommandType = Objects.requireNonNull(buildCommandType);
        return (CollectorData.Builder) this;
    }
    
    public CollectorData.Builder mapBuildCommandType(UnaryOperator<BuildCommandType> mapper) {
        return setBuildCommandType(mapper.apply(getBuildCommandType()));
    }
    
    public BuildCommandType getBuildCommandType() {
      return buildCommandType;
    }
    
    /**
     * Initializes the value for the {@link CollectorData#isBuildCommandSuccessful() buildCommandSuccessful} attribute.
     * @param buildCommandSuccessful The value for buildCommandSuccessful 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("buildCommandSuccessful") 
    public CollectorData.Builder setBuildCommandSuccessful(boolean buildCommandSuccessful) {
        this.buildCommandSuccessful = buildCommandSuccessful;
        return (CollectorData.Builder) this;
    }
    
    /**
     * The current flag is boxed before the mapper sees it. A mapper returning null throws a
     * NullPointerException when the result is unboxed for the setter.
     */
    public CollectorData.Builder mapBuildCommandSuccessful(UnaryOperator<Boolean> mapper) {
        return setBuildCommandSuccessful(mapper.apply(isBuildCommandSuccessful()));
    }
    
    public boolean isBuildCommandSuccessful() {
      return buildCommandSuccessful;
    }
    
    /**
     * Fill a builder with attribute values from the provided {@code CollectorData} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public CollectorData.Builder mergeFrom(CollectorData instance) {
        // Comparing against a fresh default builder decides what to copy. Example: merging name
        // "gradle", command "", type NOT_COLLECTED and successful false sets only the name and the
        // flag. This builder's existing command and type stay as they were, even when they are not
        // defaults.
        CollectorData_Builder defaultInstance = new CollectorData.Builder();
        if (!Objects.equals(instance.getCollectorName(), defaultInstance.getCollectorName())) {
            setCollectorName(instance.getCollectorName());
        }
        if (!Objects.equals(instance.getBuildCommand(), defaultInstance.getBuildCommand())) {
            setBuildCommand(instance.getBuildCommand());
        }
        if (!Objects.equals(instance.getBuildCommandType(), defaultInstance.getBuildCommandType())) {
            setBuildCommandType(instance.getBuildCommandType());
        }
        if (instance.isBuildCommandSuccessful() != defaultInstance.isBuildCommandSuccessful()) {
            setBuildCommandSuccessful(instance.isBuildCommandSuccessful());
        }
        return (CollectorData.Builder) this;
    }
    
    /**
     * Fill a builder with attribute values from the provided {@code CollectorData.Builder} template.
     * @param template Template builder instance
     * @return {@code this} builder for use in a chained invocation
     */
    public CollectorData.Builder mergeFrom(CollectorData.Builder template) {
        // Same default-skipping rule as the instance overload, reading from another builder
        // instead.
        CollectorData_Builder defaultInstance = new CollectorData.Builder();
        if (!Objects.equals(template.getCollectorName(), defaultInstance.getCollectorName())) {
            setCollectorName(template.getCollectorName());
        }
        if (!Objects.equals(template.getBuildCommand(), defaultInstance.getBuildCommand())) {
            setBuildCommand(template.getBuildCommand());
        }
        if (!Objects.equals(template.getBuildCommandType(), defaultInstance.getBuildCommandType())) {
            setBuildCommandType(template.getBuildCommandType());
        }
        if (template.isBuildCommandSuccessful() != defaultInstance.isBuildCommandSuccessful()) {
            setBuildCommandSuccessful(template.isBuildCommandSuccessful());
        }
        return (CollectorData.Builder) this;
    }
    
    /**
     * Resets builder fields to default values.
     * @return {@code this} builder for use in a chained invocation
     */
    public CollectorData.Builder clear() {
        // Copies the defaults straight into the fields rather than through the setters. All four
        // attributes return to the values the CollectorData.Builder constructor sets.
        CollectorData_Builder defaultInstance = new CollectorData.Builder();
        this.collectorName = defaultInstance.collectorName;
        this.buildCommand = defaultInstance.buildCommand;
        this.buildCommandType = defaultInstance.buildCommandType;
        this.buildCommandSuccessful = defaultInstance.buildCommandSuccessful;
        return (CollectorData.Builder) this;
    }
    
    /**
     * Build {@code CollectorData} from the current builder values.
     * @return A new CollectorData instance
     */
    public CollectorData build() {
        // Nothing is validated here. The current field values are copied into a new Value, and
        // since String and enum values are immutable, later builder changes do not affect it.
        return new Value(this);
    }
    
    /**
     * Construct a possibly partially-built immutable value, without checking whether required attributes are set.
     * This substitute may be useful under some circumstances.
     * @return A possibly partially-built instance
     */
    @VisibleForTesting
    public CollectorData buildPartial() {
        // Same snapshot as build, but the resulting type marks it as partial in equals and
        // toString.
        return new Partial(this);
    }
    
    /**
     * Holds the same four attributes as Value but is a distinct type. A Partial never equals a
     * Value, and its toString starts with "partial".
     */
    private static final class Partial extends Rebuildable {
        
        private final String collectorName;
        private final String buildCommand;
        private final BuildCommandType buildCommandType;
        private final boolean buildCommandSuccessful;
        
        Partial(CollectorData_Builder builder) {
            this.collectorName = builder.collectorName;
            this.buildCommand = builder.buildCommand;
            this.buildCommandType = builder.buildCommandType;
            this.buildCommandSuccessful = builder.buildCommandSuccessful;
        }
        
        @JsonProperty("collectorName") 
        @Override
        public String getCollectorName() {
            return collectorName;
        }
        
        @JsonProperty("buildCommand") 
        @Override
        public String getBuildCommand() {
            return buildCommand;
        }
        
        @JsonProperty("buildCommandType") 
        @Override
        public BuildCommandType getBuildCommandType() {
            return buildCommandType;
        }
        
        @JsonProperty("buildCommandSuccessful") 
        @Override
        public boolean isBuildCommandSuccessful() {
            return buildCommandSuccessful;
        }
        
        /**
         * Keeps build returning a Partial, so toBuilder().build() on a Partial stays partial.
         */
        private static class PartialBuilder extends CollectorData.Builder {
            @Override
            public CollectorData build() {
                return buildPartial();
            }
        }
        
        @Override
        public CollectorData.Builder toBuilder() {
            // The PartialBuilder constructor first applies the defaults, then these direct
            // assignments overwrite them without going through requireNonNull.
            CollectorData_Builder builder = new PartialBuilder();
            builder.collectorName = this.collectorName;
            builder.buildCommand = this.buildCommand;
            builder.buildCommandType = this.buildCommandType;
            builder.buildCommandSuccessful = this.buildCommandSuccessful;
            return (CollectorData.Builder) builder;
        }
        
        @Override
        public boolean equals(Object another) {
            // The type check makes equality hold only between Partial objects with equal
            // attributes.
            if (!(another instanceof Partial)) return false;
            Partial that = (Partial) another;
            return Objects.equals(this.collectorName, that.collectorName)
                && Objects.equals(this.buildCommand, that.buildCommand)
                && Objects.equals(this.buildCommandType, that.buildCommandType)
                && this.buildCommandSuccessful == that.buildCommandSuccessful;
        }
        
        @Override
        public int hashCode() {
            // Hashes the same four attributes that equals compares, with the flag boxed, so equal
            // objects hash alike.
            return Objects.hash(collectorName, buildCommand, buildCommandType, buildCommandSuccessful);
        }
        
        @Override
        public String toString() {
            return "partial CollectorData{"
                + "collectorName=" + collectorName + ", "
                + "buildCommand=" + buildCommand + ", "
                + "buildCommandType=" + buildCommandType + ", "
                + "buildCommandSuccessful=" + buildCommandSuccessful
                + "}";
        }
    }
    
    /**
     * The immutable result of build; Jackson serializes it through its annotated getters.
     */
    private static final class Value extends Rebuildable {
        
        private final String collectorName;
        private final String buildCommand;
        private final BuildCommandType buildCommandType;
        private final boolean buildCommandSuccessful;
        
        /**
         * Private, but reachable from the enclosing builder, so build is the way to create one.
         */
        private Value(CollectorData_Builder builder) {
            this.collectorName = builder.collectorName;
            this.buildCommand = builder.buildCommand;
            this.buildCommandType = builder.buildCommandType;
            this.buildCommandSuccessful = builder.buildCommandSuccessful;
        }
        
        @JsonProperty("collectorName") 
        @Override
        public String getCollectorName() {
            return collectorName;
        }
        
        @JsonProperty("buildCommand") 
        @Override
        public String getBuildCommand() {
            return buildCommand;
        }
        
        @JsonProperty("buildCommandType") 
        @Override
        public BuildCommandType getBuildCommandType() {
            return buildCommandType;
        }
        
        @JsonProperty("buildCommandSuccessful") 
        @Override
        public boolean isBuildCommandSuccessful() {
            return buildCommandSuccessful;
        }
        
        @Override
        public CollectorData.Builder toBuilder() {
            // Returns an ordinary CollectorData.Builder, so building it again yields a Value.
            CollectorData_Builder builder = new CollectorData.Builder();
            builder.collectorName = this.collectorName;
            builder.buildCommand = this.buildCommand;
            builder.buildCommandType = this.buildCommandType;
            builder.buildCommandSuccessful = this.buildCommandSuccessful;
            return (CollectorData.Builder) builder;
        }
        
        @Override
        public boolean equals(Object another) {
            // A Partial with identical attributes is not equal, because of the type check.
            if (!(another instanceof Value)) return false;
            Value that = (Value) another;
            return Objects.equals(this.collectorName, that.collectorName)
                && Objects.equals(this.buildCommand, that.buildCommand)
                && Objects.equals(this.buildCommandType, that.buildCommandType)
                && this.buildCommandSuccessful == that.buildCommandSuccessful;
        }
        
        @Override
        public int hashCode() {
            return Objects.hash(collectorName, buildCommand, buildCommandType, buildCommandSuccessful);
        }
        
        @Override
        public String toString() {
            return "CollectorData{"
                + "collectorName=" + collectorName + ", "
                + "buildCommand=" + buildCommand + ", "
                + "buildCommandType=" + buildCommandType + ", "
                + "buildCommandSuccessful=" + buildCommandSuccessful
                + "}";
        }
    }
    
    /**
     * Shared base that lets from recognise this builder's own results and ask them for a builder
     * instead of merging getter values.
     */
    private static abstract class Rebuildable implements CollectorData {
        public abstract CollectorData.Builder toBuilder();
    }
}
