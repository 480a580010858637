/*
 * Marker annotation with no members, allowed only on fields and kept at runtime so code can find
 * it through reflection.
 */
package com.melvavex.yycarrental.network;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface GsonExcludeField {
    
}
