/*
 * Declares a marker that is visible at run time, for fields, parameters and local variables. The
 * IncompatibleModifiers meta-annotation marks it as incompatible with declarations that carry the
 * final modifier.
 */
package app.annotation;

import com.google.errorprone.annotations.IncompatibleModifiers;
import com.google.errorprone.annotations.Modifier;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@IncompatibleModifiers(modifier = Modifier.FINAL)
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
public @interface FinalVariableMarker {
}
