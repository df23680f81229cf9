package com.obbevia.api.data;

/**
 * The subscription plan of an organization.
 */
public enum PlanType {
    FREE,
    PRO,
    ENTERPRISE
}
