/*
 * Declares a user value with a numeric id and an optional name, which Jackson deserializes through
 * the nested Builder.
 */
package com.obbevia.api.data.events;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Optional;

@JsonDeserialize(builder = UserModel.Builder.class)
public interface UserModel {

    static class Builder extends UserModel_Builder {

    }

    long getId();

    Optional<String> getName();

}
