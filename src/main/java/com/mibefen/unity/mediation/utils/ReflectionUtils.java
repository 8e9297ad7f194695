package com.mibefen.unity.mediation.utils;

import java.lang.reflect.Field;

/**
 * Reads private fields by name. Every failure (no target, no such field, a value of another type)
 * gives null and never throws, so callers only check for null.
 */
public class ReflectionUtils {

    public static <T> T getObjectUsingParameterName(Object target, String fieldName, Class<T> type) {
        if (target == null) return null;
        return read(target.getClass(), target, fieldName, type);
    }

    public static <T> T getStaticObject(Class<?> owner, Class<T> type, String fieldName) {
        // A null target reads a static field. An instance field of that name then throws, which is
        // caught and gives null.
        return read(owner, null, fieldName, type);
    }

    private static <T> T read(Class<?> owner, Object target, String fieldName, Class<T> type) {
        // The field may be declared on a superclass of the target's class.
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                // If access is refused, the exception falls into the general catch and gives null.
                field.setAccessible(true);
                Object value = field.get(target);
                // A null value gives null, since isInstance is false for null. The nearest field
                // with the name wins even when its type differs; superclasses are then not
                // searched.
                return type.isInstance(value) ? type.cast(value) : null;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
