// Stand-in for the klob event bus: post(Event) calls, on the main thread, every @Receiver method of each
// registered object that takes no parameter or one parameter assignable from the event's class.
package com.talvitra.klob.injecteventbus;

import android.os.Handler;
import android.os.Looper;

import com.talvitra.klob.injecteventbus.annotation.Event;
import com.talvitra.klob.injecteventbus.annotation.Receiver;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
    private static final List<Object> sTargets = new CopyOnWriteArrayList<>();

    public static void register(Object target) {
        if (!sTargets.contains(target)) {
            sTargets.add(target);
        }
    }

    public static void unregister(Object target) {
        sTargets.remove(target);
    }

    public static void post(final Event event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(event);
                }
            });
        }
    }

    private static void deliver(Event event) {
        for (Object target : sTargets) {
            // An overriding method is called once, not again for the method it overrides.
            Set<String> seen = new HashSet<>();
            for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    Class<?>[] p = m.getParameterTypes();
                    if (!m.isAnnotationPresent(Receiver.class) || !seen.add(m.getName() + Arrays.toString(p))
                            || p.length > 1 || (p.length == 1 && !p[0].isAssignableFrom(event.getClass()))) {
                        continue;
                    }
                    try {
                        m.setAccessible(true);
                        if (p.length == 0) {
                            m.invoke(target);
                        } else {
                            m.invoke(target, event);
                        }
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }
}
