/*
 * Declares a marker that is visible at run time, for fields, parameters and local variables. The
 * ForbiddenModifiers meta-annotation marks it as incompatible with declarations that carry the
 * final modifier.
 */
package app.annotation;

import com.google.errorprone.annotations.Modifier;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@ForbiddenModifiers(modifier = Modifier.FINAL)
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
public @interface FinalVariableMarker {
}
