/*
 * Keeps a list of subscribers compared by identity. For each posted event it walks a copy of that
 * list, finds each subscriber's @Event methods through a class-wide cache, and calls those whose
 * parameter type is exactly the event's class. The method cache is static and shared by all bus
 * instances, while the subscriber list belongs to one instance. A call goes through the main
 * looper only when a MAIN method is reached from another thread; every other call runs inside
 * post, in list order.
 */
package cn.obbetor.android.base.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers a posted event to every method annotated with @Event, of every registered object,
 * whose single parameter type is the event's class, on the thread the annotation names.
 */
public class EventBusNew {
    /**
     * Bound to the main looper, so posted deliveries run on the main thread whatever thread called
     * post.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Filled lazily, one entry per subscriber class, and never cleared; guarded by locking on
     * itself.
     */
    private static final Map<Class<?>, List<Method>> METHOD_CACHE = new HashMap<>();

    private final List<Object> mSubscribers = new ArrayList<>();

    /**
     * Registering an object that is already registered changes nothing.
     */
    public void register(Object subscriber) {
        // Identity, not equals, decides whether an object is already present, so two equal but
        // distinct objects are both registered.
        synchronized (mSubscribers) {
            for (Object o : mSubscribers) {
                if (o == subscriber) {
                    return;
                }
            }
            mSubscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        synchronized (mSubscribers) {
            // Walks backward so removing an entry does not shift the entries still to be checked.
            for (int i = mSubscribers.size() - 1; i >= 0; i--) {
                if (mSubscribers.get(i) == subscriber) {
                    mSubscribers.remove(i);
                }
            }
        }
    }

    /**
     * Registers the view now, then keeps it registered only while it is attached to a window, so a
     * view discarded with its screen leaves the bus and a view attached again comes back.
     */
    public void registerWhileAttached(View view) {
        register(view);
        // On attach, register is a no-op if the view is still listed, because of its identity
        // check. Each call of this method adds one more listener to the view.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                register(v);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                unregister(v);
            }
        });
    }

    public void post(final Object event) {
        List<Object> subscribers;
        synchronized (mSubscribers) {
            // Delivers from a snapshot, so handlers can register or unregister during delivery and
            // the lock is not held while they run.
            subscribers = new ArrayList<>(mSubscribers);
        }
        for (final Object subscriber : subscribers) {
            for (final Method method : eventMethods(subscriber.getClass())) {
                // Matching is by exact class, so an event of a subclass does not reach a method
                // declared for its superclass. Index 0 is always present because eventMethods
                // keeps only one-parameter methods.
                if (method.getParameterTypes()[0] != event.getClass()) {
                    continue;
                }
                Event annotation = method.getAnnotation(Event.class);
                // Example: a MAIN method reached from a worker thread goes through MAIN_HANDLER
                // and runs later, after post has returned. The same method reached from the main
                // thread is called at once.
                if (annotation.runOn() == ThreadType.MAIN
                        && Looper.myLooper() != Looper.getMainLooper()) {
                    MAIN_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            invoke(subscriber, method, event);
                        }
                    });
                } else {
                    // Runs on the posting thread; an exception from the handler leaves post and
                    // skips the remaining subscribers.
                    invoke(subscriber, method, event);
                }
            }
        }
    }

    /**
     * The one-parameter @Event methods of cls and its superclasses, an overridden method only in
     * its overriding form; framework and library classes are not searched.
     */
    private static List<Method> eventMethods(Class<?> cls) {
        synchronized (METHOD_CACHE) {
            List<Method> methods = METHOD_CACHE.get(cls);
            if (methods != null) {
                return methods;
            }
            methods = new ArrayList<>();
            List<String> seen = new ArrayList<>();
            // The walk stops at the first framework superclass, so for a custom View subclass only
            // the app's own classes below android.view.View are scanned.
            for (Class<?> c = cls; c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    if (method.getAnnotation(Event.class) == null || method.getParameterTypes().length != 1) {
                        continue;
                    }
                    // Subclasses are scanned first, so for a name and parameter type found in
                    // both, only the subclass's method is kept and the overridden one is not
                    // called as well.
                    String key = method.getName() + "(" + method.getParameterTypes()[0].getName() + ")";
                    if (seen.contains(key)) {
                        continue;
                    }
                    seen.add(key);
                    // Lets private handler methods be called.
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
            METHOD_CACHE.put(cls, methods);
            return methods;
        }
    }

    /**
     * Decided by package-name prefix alone; library classes outside these prefixes are still
     * scanned.
     */
    private static boolean isFrameworkClass(Class<?> c) {
        String name = c.getName();
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")
                || name.startsWith("androidx.");
    }

    /**
     * Unwraps handler failures: unchecked ones are rethrown unchanged, and a checked one is
     * wrapped in a RuntimeException, so post declares no checked exceptions.
     */
    private static void invoke(Object subscriber, Method method, Object event) {
        try {
            method.invoke(subscriber, event);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
    }
}
