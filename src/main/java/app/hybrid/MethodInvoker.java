/*
 * Wraps one reflected module method that takes a parameter string and a callback id, calls it and
 * turns any result into a string with toString. Any failure, including a null method, is printed
 * and yields null.
 */
package app.hybrid;

import com.pelronor.hybird.md.engine.bridge.MDModule;

import java.lang.reflect.Method;

public class MethodInvoker {

    Method method;
    Class<?> returnType;

    public MethodInvoker(Method method, Class<?> returnType) {
        this.method = method;
        this.returnType = returnType;
    }

    public String invoke(MDModule module, String param, String callbackId) {
        String result = null;
        try {
            Object value = method.invoke(module, param, callbackId);
            if (value != null)
                result = value.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean returnsString() {
        return returnType != null && String.class.equals(returnType);
    }
}
