/*
 * Stand-in for the SDK's LanguageType type (the maker's library, which can't be had here).
 */
package com.srcclr.sdk;

/**
 * The languages a report names libraries and vulnerabilities in, matched by constant name.
 */
public enum LanguageType {
  JAVA,
  JAVASCRIPT,
  PYTHON,
  RUBY,
  GO,
  OBJECTIVE_C,
  PHP,
  CSHARP
}
