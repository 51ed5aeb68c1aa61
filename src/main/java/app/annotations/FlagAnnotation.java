package app.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Runtime retention; carries no value, only the non-ASCII opt-in flag.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface FlagAnnotation {

    /**
     * Controls whether this artifact is permitted to define members whose values are not ASCII
     * characters.
     */
    boolean allowUnsafeNonAsciiValues() default false;
}
