package com.videogo.openapi.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field with its name in the platform's JSON ("" when the field has none). Kept at run
 * time for a reflective parser.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Serializable {
    /**
     * No default, so every use must name the field, or give "" when it has none.
     */
    String name();
}
