// Stand-in for Forge's EventBus (host stub for the GTOEX build): calls @SubscribeEvent methods and listeners.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    // type == null: a lambda listener whose parameter type is unknown until it is called
    private record Listener(Class<?> type, Object target, Method method, Consumer<Event> lambda) {}

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        for (Class<?> c = isClass ? (Class<?>) target : target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(m.getModifiers()) != isClass) continue;
                if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                    throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take one Event");
                m.setAccessible(true);
                listeners.add(new Listener(m.getParameterTypes()[0], isClass ? null : target, m, null));
            }
            if (isClass) break;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        listeners.add(new Listener(null, null, null, (Consumer<Event>) listener));
    }

    @Override
    public boolean post(Event event) {
        // Listeners run in insertion order, without Forge's priorities.
        for (Listener l : listeners) {
            // The loop stops at the first cancel, while Forge still calls listeners that ask to
            // receive canceled events.
            if (event.isCanceled()) break;
            if (l.lambda != null) {
                // Forge finds a lambda's event type when it is added; here every lambda is tried
                // and a failed cast skips it.
                callLambda(l.lambda, event);
            } else if (l.type.isInstance(event)) {
                try {
                    l.method.invoke(l.target, event);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException re) throw re;
                    if (e.getCause() instanceof Error er) throw er;
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return event.isCanceled();
    }

    // A ClassCastException raised by the lambda's own cast of its argument (its top frame is here, the
    // lambda proxy frame being hidden) means the event is not of the listener's type.
    private static void callLambda(Consumer<Event> lambda, Event event) {
        try {
            lambda.accept(event);
        } catch (ClassCastException e) {
            StackTraceElement[] st = e.getStackTrace();
            int i = st.length > 0 && st[0].getClassName().contains("$$Lambda") ? 1 : 0;
            boolean ownCast = st.length > i && st[i].getClassName().equals(EventBus.class.getName())
                    && st[i].getMethodName().equals("callLambda");
            if (!ownCast) throw e;
        }
    }
}
