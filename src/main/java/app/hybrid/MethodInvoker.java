package app.hybrid;

import com.pelronor.hybird.md.engine.bridge.MDModule;

import java.lang.reflect.Method;

public class MethodInvoker {

    Method method;
    Class<?> returnType;

    public MethodInvoker(Method method, Class<?> cls) {
        this.method = method;
        this.returnType = cls;
    }

    public String invoke(MDModule module, String param1, String param2) {
        String result = null;
        try {
            Object value = method.invoke(module, param1, param2);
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
