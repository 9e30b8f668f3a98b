// Stand-in for the Firebase Realtime Database client (not served in the registry): an in-memory tree in this process.
package com.google.firebase.database;

import android.util.Log;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Turns the app's values into stored form and back. An object is read and written through its
 * public getters (getX, isX), setters (setX) and public fields; a property is left out when its
 * getter, setter or a field of its name carries @Exclude.
 */
final class ClassMapper {
    private static final String TAG = "FirebaseDatabase";

    private ClassMapper() {
    }

    // ---- writing ----

    @SuppressWarnings("unchecked")
    static Object toTree(Object value) {
        if (value == null) return null;
        if (value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) return Tree.number((Number) value);
        if (value instanceof Map) {
            TreeMap<String, Object> map = Tree.newMap();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                Object child = toTree(e.getValue());
                if (child != null) map.put((String) e.getKey(), child);
            }
            return map.isEmpty() ? null : map;
        }
        // Any Collection, a Set included, is written as a map keyed by index; the SDK's mapper
        // accepts only a List and throws for other collections.
        if (value instanceof Collection) {
            TreeMap<String, Object> map = Tree.newMap();
            int i = 0;
            for (Object item : (Collection<Object>) value) {
                Object child = toTree(item);
                if (child != null) map.put(String.valueOf(i), child);
                i++;
            }
            return map.isEmpty() ? null : map;
        }
        Class<?> cls = value.getClass();
        // Enums are refused here, while the SDK's mapper writes an enum as its constant name; it
        // refuses arrays and Characters as this code does.
        if (cls.isArray() || value instanceof Character || cls.isEnum()) {
            throw new DatabaseException("Serializing " + cls.getName() + " is not supported");
        }
        Map<String, Object> properties = new HashMap<>();
        Set<String> excluded = excluded(cls);
        try {
            for (Method m : cls.getMethods()) {
                // A property is named only after its getter or field here; the SDK's mapper also
                // lets @PropertyName give it another name.
                String name = getterName(m);
                if (name != null && !excluded.contains(name)) properties.put(name, toTree(m.invoke(value)));
            }
            for (Field f : cls.getFields()) {
                if (isProperty(f) && !excluded.contains(f.getName())) properties.put(f.getName(), toTree(f.get(value)));
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new DatabaseException("Failed to read a property of " + cls.getName(), e);
        }
        if (properties.isEmpty()) throw new DatabaseException("No properties to serialize found on class " + cls.getName());
        return toTree(properties);
    }

    // ---- reading ----

    @SuppressWarnings("unchecked")
    static <T> T fromTree(Object node, Class<T> cls) {
        return (T) convert(node, cls);
    }

    @SuppressWarnings("unchecked")
    private static Object convert(Object node, Type type) {
        if (node == null) return null;
        if (type instanceof WildcardType) type = ((WildcardType) type).getUpperBounds()[0];
        Class<?> cls = rawClass(type);
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : null;
        if (cls == Object.class) return Tree.plain(node);
        if (cls == String.class) return expect(node, String.class, cls);
        if (cls == Boolean.class || cls == boolean.class) return expect(node, Boolean.class, cls);
        if (cls.isPrimitive() || Number.class.isAssignableFrom(cls)) return number(node, cls);
        if (cls.isAssignableFrom(ArrayList.class)) {
            List<Object> items = Tree.asList(node, false);
            if (items == null) throw new DatabaseException("Expected a List, but got " + node.getClass().getName());
            List<Object> out = new ArrayList<>();
            for (Object item : items) out.add(convert(item, args != null ? args[0] : Object.class));
            return out;
        }
        if (cls.isAssignableFrom(HashMap.class)) {
            if (args != null && args[0] != String.class) {
                throw new DatabaseException("Only Maps with string keys are supported, but found " + args[0]);
            }
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) expect(node, Map.class, cls)).entrySet()) {
                out.put(e.getKey(), convert(e.getValue(), args != null ? args[1] : Object.class));
            }
            return out;
        }
        // An enum target also ends here and fails, since toBean needs a Map; the SDK's mapper
        // reads an enum back from its stored constant name.
        return toBean((Map<String, Object>) expect(node, Map.class, cls), cls);
    }

    private static Object toBean(Map<String, Object> node, Class<?> cls) {
        Object bean;
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Class " + cls.getName() + " does not define a no-argument constructor", e);
        }
        Set<String> excluded = excluded(cls);
        Map<String, Method> setters = new HashMap<>();
        for (Method m : cls.getMethods()) {
            String name = setterName(m);
            if (name != null && !setters.containsKey(name)) setters.put(name, m);
        }
        for (Map.Entry<String, Object> e : node.entrySet()) {
            String name = e.getKey();
            try {
                Method setter = excluded.contains(name) ? null : setters.get(name);
                Field field = excluded.contains(name) ? null : publicField(cls, name);
                if (setter != null) {
                    setter.invoke(bean, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
                } else if (field != null) {
                    field.set(bean, convert(e.getValue(), field.getGenericType()));
                } else if (!cls.isAnnotationPresent(IgnoreExtraProperties.class)) {
                    Log.w(TAG, "No setter/field for " + name + " found on class " + cls.getName());
                }
            } catch (IllegalAccessException | InvocationTargetException ex) {
                throw new DatabaseException("Failed to set " + name + " on " + cls.getName(), ex);
            }
        }
        return bean;
    }

    private static Object number(Object node, Class<?> cls) {
        Number n = (Number) expect(node, Number.class, cls);
        if (cls == Integer.class || cls == int.class) return (int) integral(n, Integer.MIN_VALUE, Integer.MAX_VALUE, cls);
        if (cls == Long.class || cls == long.class) return integral(n, Long.MIN_VALUE, Long.MAX_VALUE, cls);
        if (cls == Double.class || cls == double.class) return n.doubleValue();
        if (cls == Float.class || cls == float.class) return n.floatValue();
        if (cls == Number.class) return n;
        throw new DatabaseException("Deserializing to " + cls.getName() + " is not supported");
    }

    private static long integral(Number n, long min, long max, Class<?> cls) {
        if (n instanceof Long ? n.longValue() < min || n.longValue() > max : n.doubleValue() < min || n.doubleValue() > max) {
            throw new DatabaseException("Numeric value out of range of " + cls.getName() + ": " + n);
        }
        return n.longValue();
    }

    private static Object expect(Object node, Class<?> stored, Class<?> target) {
        if (!stored.isInstance(node)) {
            throw new DatabaseException("Failed to convert value of type " + node.getClass().getName() + " to " + target.getName());
        }
        return node;
    }

    // ---- properties ----

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
        throw new DatabaseException("Type " + type + " is not supported");
    }

    private static String getterName(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0 || m.isBridge() || m.isSynthetic()
                || m.getDeclaringClass() == Object.class || m.getReturnType() == void.class) {
            return null;
        }
        String name = m.getName();
        if (name.startsWith("get") && name.length() > 3) return decapitalize(name.substring(3));
        boolean bool = m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class;
        if (bool && name.startsWith("is") && name.length() > 2) return decapitalize(name.substring(2));
        return null;
    }

    private static String setterName(Method m) {
        String name = m.getName();
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1 || m.isBridge() || m.isSynthetic()
                || !name.startsWith("set") || name.length() <= 3) {
            return null;
        }
        return decapitalize(name.substring(3));
    }

    private static boolean isProperty(Field f) {
        int mod = f.getModifiers();
        return !Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !Modifier.isFinal(mod);
    }

    private static Field publicField(Class<?> cls, String name) {
        try {
            Field f = cls.getField(name);
            return isProperty(f) ? f : null;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    private static String decapitalize(String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    /** Names whose getter, setter or same-named field (of any visibility) carries @Exclude. */
    private static Set<String> excluded(Class<?> cls) {
        Set<String> out = new HashSet<>();
        for (Method m : cls.getMethods()) {
            if (m.isAnnotationPresent(Exclude.class)) {
                String name = getterName(m);
                if (name == null) name = setterName(m);
                if (name != null) out.add(name);
            }
        }
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(Exclude.class)) out.add(f.getName());
            }
        }
        return out;
    }
}
