// Stand-in for the klob event bus's Event: the marker interface of the objects EventBus.post delivers.
package com.talvitra.klob.injecteventbus.annotation;

public interface Event {
}
