package com.veltavo.models.enums;

/**
 * What a generic deep link asks the launcher to do: the launching intent's "directive" extra names
 * it and "directive_id" gives the show or video. NULL is no directive.
 */
public enum DirectiveType {
    NULL,
    SHOW,
    VIDEO
}
