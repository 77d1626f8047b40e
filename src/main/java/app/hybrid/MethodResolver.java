/*
 * Finds public module methods by name with a (String, String) signature through reflection and
 * caches one MethodInvoker per name. A name without such a method still caches an invoker holding
 * a null method, so it is not looked up again. With a null module, null is cached, and the next
 * call searches again.
 */
package app.hybrid;

import com.pelronor.hybird.md.engine.bridge.MDModule;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class MethodResolver {

    Map<String, MethodInvoker> cache;
    MDModule module;

    public MethodResolver(MDModule module) {
        this.module = module;
        cache = new HashMap<>();
    }

    public MethodInvoker getHandler(String methodName) {
        MethodInvoker invoker = cache.get(methodName);
        if (invoker == null) {
            invoker = findMethod(module, methodName);
            cache.put(methodName, invoker);
        }
        return invoker;
    }

    private MethodInvoker findMethod(MDModule module, String methodName) {
        if (module == null) {
            return null;
        }
        Method method = null;
        try {
            method = module.getClass().getMethod(methodName, String.class, String.class);
        } catch (NoSuchMethodException e) {
            Logger.log(e.getMessage());
        }
        Class<?> returnType = null;
        if (method != null) {
            returnType = method.getReturnType();
        }
        return new MethodInvoker(method, returnType);

    }

}
