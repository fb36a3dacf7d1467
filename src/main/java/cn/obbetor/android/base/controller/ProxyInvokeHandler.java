package cn.obbetor.android.base.controller;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Puts a proxy in front of an implementation: the proxy implements every interface of the
 * implementation's class and its superclasses and forwards each call to the implementation.
 */
public class ProxyInvokeHandler<T> implements InvocationHandler {
    private final T mTarget;

    public ProxyInvokeHandler(T target) {
        mTarget = target;
    }

    public Object createProxy() {
        List<Class<?>> interfaces = new ArrayList<>();
        for (Class<?> c = mTarget.getClass(); c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                if (!interfaces.contains(i)) {
                    interfaces.add(i);
                }
            }
        }
        return Proxy.newProxyInstance(mTarget.getClass().getClassLoader(),
                interfaces.toArray(new Class<?>[0]), this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            method.setAccessible(true);
            return method.invoke(mTarget, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
