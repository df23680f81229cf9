/*
 * Declares the session settings (back end, debug flag and optional query file) that
 * ImmutableConfig implements with a staged builder.
 */
package com.obbevia.sgl;

import com.obbevia.sgl.backends.BackEnd;

import java.util.Optional;

import org.immutables.value.Value;

@Value.Immutable
@Value.Style(stagedBuilder = true)
public abstract class Config {

  public abstract BackEnd backEnd();

  public abstract boolean debug();

  public abstract Optional<String> file();

}
