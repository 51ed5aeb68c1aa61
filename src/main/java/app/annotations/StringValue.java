package app.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kept at runtime, so the value can be read by reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface StringValue
{

    String value();

    /**
     * Controls whether this artifact is permitted to define members whose values are not ASCII
     * characters.
     */
    boolean allowUnsafeNonAsciiValues() default false;

}
