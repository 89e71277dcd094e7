/*
 * Marks a test method with an integer that GUITestSuite sorts on before running the methods.
 */
package de.dortaria.test;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface RunOrder {
    public int order();
}
