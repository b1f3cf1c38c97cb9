/*
 * Stand-in for androidx.annotation.RecentlyNonNull, the metalava stub annotation that the platform's
 * android.jar carries and android-all does not: a marker, kept in class files only.
 */
package androidx.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD})
public @interface RecentlyNonNull {
}
