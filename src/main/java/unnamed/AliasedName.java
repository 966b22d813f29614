package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention lets code read the name and its alternates reflectively from fields or
 * methods.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface AliasedName {
    /** The name of the annotated member. */
    String value();
    /** Alternative names of the annotated member. */
    String[] alternate() default { };
}
