/*
 * Stand-in for Frodo (com.fernandocejas.frodo.annotation), which is not served: the annotation
 * alone, which marks an Observable-returning method for logging and does nothing by itself.
 */
package com.fernandocejas.frodo.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that returns an Observable whose events are to be logged.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RxLogObservable {
}
