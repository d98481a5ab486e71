/*
 * Stand-in for android-all's com.google.android.gles_jni.EGLContextImpl, whose GL is the device's
 * native GLImpl (needs libGLESv1_CM, which the host lacks). Wins over android-all's class on the
 * test class path (see EGLImpl). Its GL is a GL10/GL11/GL11Ext made with java.lang.reflect.Proxy
 * that renders nothing and records each call: the method name, followed by its arguments when
 * they are all numbers ("glTranslatef 600.0 100.0 0.0"). glGen* hands out fresh names.
 */
package com.google.android.gles_jni;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class EGLContextImpl extends EGLContext {
    final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private int names = 0;
    private final GL gl = (GL) Proxy.newProxyInstance(GL.class.getClassLoader(),
            new Class<?>[] {GL10.class, GL11.class, GL11Ext.class}, (proxy, m, args) -> {
                String name = m.getName();
                if (name.equals("hashCode")) return System.identityHashCode(proxy);
                if (name.equals("equals")) return proxy == args[0];
                if (name.equals("toString")) return "StubGL";
                StringBuilder call = new StringBuilder(name);
                for (int i = 0; args != null && i < args.length; i++) {
                    if (!(args[i] instanceof Number)) { call.setLength(name.length()); break; }
                    call.append(' ').append(args[i]);
                }
                calls.add(call.toString());
                if (name.startsWith("glGen") && args.length == 3 && args[1] instanceof int[]) {
                    int[] out = (int[]) args[1];
                    synchronized (this) {
                        for (int i = 0; i < (Integer) args[0]; i++) out[(Integer) args[2] + i] = ++names;
                    }
                }
                Class<?> r = m.getReturnType();
                // Unlike a device GL, every query answers false, 0, "" or null.
                return r == boolean.class ? Boolean.FALSE : r == int.class ? (Object) 0
                        : r == String.class ? "" : null;
            });

    public EGLContextImpl(long context) {
        if (context != 0) EGLImpl.last = calls;
    }

    @Override
    public GL getGL() {
        return gl;
    }
}
