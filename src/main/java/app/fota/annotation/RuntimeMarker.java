/*
 * Declares a documented marker annotation that is kept at run time, so reflection can read it from
 * annotated elements.
 */
package app.fota.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@app.meta.MetaTag
public @interface RuntimeMarker {
}
