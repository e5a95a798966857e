/*
 * Builds a GL10 from a dynamic proxy whose handler answers every interface call; only
 * glGenTextures writes anything, other calls get a zero, false or null by return type.
 */
package com.jaltebex.spidersolitaire;

import java.lang.reflect.Proxy;
import javax.microedition.khronos.opengles.GL10;

// Stands in for the device's OpenGL ES 1.x renderer: hands out texture ids, accepts every other call.
final class StubGL {
    private StubGL() {
    }

    static GL10 create() {
        // Ids start at 1 and keep rising across calls on this proxy, so n=2 at offset 0 fills
        // ids[0]=1 and ids[1]=2, and the next call starts at 3.
        int[] next = {1};
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, method, args) -> {
            if (method.getName().equals("glGenTextures")) {
                int[] ids = (int[]) args[1];
                for (int i = 0; i < (Integer) args[0]; i++) ids[(Integer) args[2] + i] = next[0]++;
            }
            Class<?> type = method.getReturnType();
            if (type == boolean.class) return false;
            if (type == int.class) return 0;
            if (type == float.class) return 0f;
            return method.getName().equals("toString") ? "StubGL" : null;
        });
    }
}
