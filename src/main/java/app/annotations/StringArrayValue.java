package app.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Runtime retention, readable by reflection; value may hold several strings.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface StringArrayValue
{

    String[] value();

    /**
     * Controls whether this artifact is permitted to define members whose values are not ASCII
     * characters.
     */
    boolean allowUnsafeNonAsciiValues() default false;

}
