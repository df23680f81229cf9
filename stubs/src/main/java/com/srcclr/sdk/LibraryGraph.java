/*
 * Stand-in for the SDK's library graph (the maker's library, which can't be had here).
 */
package com.srcclr.sdk;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * One node of a dependency graph: a library (or the scanned module at the root), the file and line
 * that declare it, its hashes and the libraries it depends on directly. Plain fields and
 * collections, so a plain Jackson mapper writes and reads it back.
 */
public final class LibraryGraph {

  private Coords coords;
  @JsonDeserialize(as = LinkedHashSet.class)
  private Set<LibraryGraph> directs = new LinkedHashSet<>();
  private String filename;
  private Integer lineNumber;
  private String moduleName;
  private String sha1;
  private String sha2;
  private String bytecodeHash;

  private transient int hash;

  private LibraryGraph() {}

  public Coords getCoords() {
    return coords;
  }

  public Set<LibraryGraph> getDirects() {
    return Collections.unmodifiableSet(directs);
  }

  public String getFilename() {
    return filename;
  }

  public Integer getLineNumber() {
    return lineNumber;
  }

  public String getModuleName() {
    return moduleName;
  }

  public String getSha1() {
    return sha1;
  }

  public String getSha2() {
    return sha2;
  }

  public String getBytecodeHash() {
    return bytecodeHash;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof LibraryGraph)) {
      return false;
    }
    LibraryGraph that = (LibraryGraph) o;
    return hashCode() == that.hashCode()
        && Objects.equals(coords, that.coords)
        && Objects.equals(filename, that.filename)
        && Objects.equals(lineNumber, that.lineNumber)
        && Objects.equals(moduleName, that.moduleName)
        && Objects.equals(sha1, that.sha1)
        && Objects.equals(sha2, that.sha2)
        && Objects.equals(bytecodeHash, that.bytecodeHash)
        && directs.equals(that.directs);
  }

  @Override
  public int hashCode() {
    // The graph does not change once built, and shared subgraphs would be hashed again and again.
    if (hash == 0) {
      hash = Objects.hash(coords, directs, filename, lineNumber, moduleName, sha1, sha2, bytecodeHash);
    }
    return hash;
  }

  @Override
  public String toString() {
    return "LibraryGraph{" + coords + ", " + filename + ", directs=" + directs.size() + "}";
  }

  public static class Builder {
    private Coords coords;
    private final Set<LibraryGraph> directs = new LinkedHashSet<>();
    private String filename;
    private Integer lineNumber;
    private String moduleName;
    private String sha1;
    private String sha2;
    private String bytecodeHash;

    public Builder withCoords(Coords coords) {
      this.coords = coords;
      return this;
    }

    public Builder withDirect(LibraryGraph direct) {
      directs.add(direct);
      return this;
    }

    public Builder withDirects(Collection<LibraryGraph> directs) {
      this.directs.addAll(directs);
      return this;
    }

    public Builder withFilename(String filename) {
      this.filename = filename;
      return this;
    }

    public Builder withLineNumber(Integer lineNumber) {
      this.lineNumber = lineNumber;
      return this;
    }

    public Builder withModuleName(String moduleName) {
      this.moduleName = moduleName;
      return this;
    }

    public Builder withSha1(String sha1) {
      this.sha1 = sha1;
      return this;
    }

    public Builder withSha2(String sha2) {
      this.sha2 = sha2;
      return this;
    }

    public Builder withBytecodeHash(String bytecodeHash) {
      this.bytecodeHash = bytecodeHash;
      return this;
    }

    public LibraryGraph build() {
      LibraryGraph graph = new LibraryGraph();
      graph.coords = coords;
      graph.directs = new LinkedHashSet<>(directs);
      graph.filename = filename;
      graph.lineNumber = lineNumber;
      graph.moduleName = moduleName;
      graph.sha1 = sha1;
      graph.sha2 = sha2;
      graph.bytecodeHash = bytecodeHash;
      return graph;
    }
  }
}
