/*
 * Risk levels whose declaration order, UNKNOWN first, sets ordinal() and compareTo ordering.
 */
package com.obbevia.api.data.evidence;

public enum LicenseRisk
{
    UNKNOWN,
    LOW,
    MEDIUM,
    HIGH
}
