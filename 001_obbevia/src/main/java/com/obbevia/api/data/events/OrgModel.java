package com.obbevia.api.data.events;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.obbevia.api.data.PlanType;

import javax.annotation.Nullable;

@JsonDeserialize(builder = OrgModel.Builder.class)
public interface OrgModel {

    long getId();
    @Nullable Type getType();
    String getName();
    PlanType getPlanType();

    enum Type {
        OBBEVIA, VERACODE
    }

    class Builder extends OrgModel_Builder {
        public Builder() {
            // Type defaults to OBBEVIA. JSON without a type keeps it, and clear() restores it.
            setType(Type.OBBEVIA);
        }
    }
}
