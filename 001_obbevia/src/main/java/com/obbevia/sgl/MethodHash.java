/*
 * Immutable vertex pairing a hash string with an integer length, deserialized by Jackson through
 * the constructor. Equality and hashing use length, hash and the constant "method_hash" type.
 */
package com.obbevia.sgl;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class MethodHash implements Vertex {

  @JsonProperty
  private final String type = "method_hash";

  @JsonProperty
  private final int length;

  @JsonProperty
  private final String hash;

  public MethodHash(@JsonProperty("length") int length,
                    @JsonProperty("hash") String hash) {
    this.length = length;
    this.hash = hash;
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer("method_hash(");
    // Because length is an int, it is quoted by hand: 12 gives "length:'12'", while the hash goes
    // through Utility.quoteString.
    sb.append("length:'").append(length).append('\'');
    sb.append(", ").append("hash:").append(Utility.quoteString(hash));
    sb.append(')');
    return sb.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    MethodHash that = (MethodHash) o;
    // The primitive length is compared with == before the object fields.
    return length == that.length
        && Objects.equals(this.type, that.type) && Objects.equals(hash, that.hash);
  }

  @Override
  public int hashCode() {
    return Objects.hash(type, length, hash);
  }

  public String getHash() {
    return hash;
  }

  public int getLength() {
    return length;
  }
}
