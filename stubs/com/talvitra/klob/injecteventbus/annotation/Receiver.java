// Stand-in for the klob event bus's @Receiver: marks the methods of a registered object that EventBus.post calls.
package com.talvitra.klob.injecteventbus.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Receiver {
}
