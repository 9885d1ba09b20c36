/*
 * Resolves a fully qualified class name with Class.forName, passing ClassNotFoundException up.
 */
package org.welrario.drgd.sixl;

public final class ClassResolver {
    private ClassResolver() {
    }

    public static Class<?> resolve(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }
}
