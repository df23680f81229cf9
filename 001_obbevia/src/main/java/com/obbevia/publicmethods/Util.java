/*
 * Declares an empty public class with no fields or methods.
 */
package com.obbevia.publicmethods;

public class Util {}
