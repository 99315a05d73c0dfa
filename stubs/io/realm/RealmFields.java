// Stands in for Realm Java (io.realm): the in-memory store's view of a model class, read by
// reflection (persisted fields, primary key, links and lists, values by field or property getter).
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class RealmFields {
    private static final Map<Class<?>, RealmFields> CACHE = new ConcurrentHashMap<>();

    final Class<?> clazz;
    final List<Field> fields = new ArrayList<>();
    final Map<String, Field> byName = new LinkedHashMap<>();
    /** Element class of each RealmList field (null for lists of plain values). */
    final Map<Field, Class<?>> listElement = new HashMap<>();
    final Field primaryKey;
    /** True when the key is annotated @PrimaryKey, false when it is the `id` field standing in for one. */
    final boolean keyDeclared;
    final boolean hasLinks;
    private final Map<String, Method> getters = new ConcurrentHashMap<>();
    private final Constructor<?> constructor;

    static RealmFields of(Class<?> clazz) {
        return CACHE.computeIfAbsent(clazz, RealmFields::new);
    }

    private RealmFields(Class<?> clazz) {
        this.clazz = clazz;
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        Field pk = null;
        Field id = null;
        boolean links = false;
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                        || f.getName().contains("$") || f.isAnnotationPresent(Ignore.class)) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
                byName.put(f.getName(), f);
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    pk = f;
                }
                if (f.getName().equals("id")) {
                    id = f;
                }
                if (RealmModel.class.isAssignableFrom(f.getType())) {
                    links = true;
                } else if (RealmList.class.isAssignableFrom(f.getType())) {
                    Class<?> element = null;
                    Type t = f.getGenericType();
                    if (t instanceof ParameterizedType) {
                        Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                        if (arg instanceof Class && RealmModel.class.isAssignableFrom((Class<?>) arg)) {
                            element = (Class<?>) arg;
                        }
                    }
                    listElement.put(f, element);
                    links = true;
                }
            }
        }
        this.primaryKey = pk != null ? pk : id;
        this.keyDeclared = pk != null;
        this.hasLinks = links;
        Constructor<?> ctor = null;
        try {
            ctor = clazz.getDeclaredConstructor();
            ctor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            // no no-arg constructor: objects of this class can be read but not created by the store
        }
        this.constructor = ctor;
    }

    Object newInstance() {
        if (constructor == null) {
            throw new IllegalArgumentException("Class " + clazz.getName() + " has no public no-arg constructor");
        }
        try {
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create " + clazz.getName(), e);
        }
    }

    static Object get(Field f, Object obj) {
        try {
            return f.get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field f, Object obj, Object value) {
        try {
            f.set(obj, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    Object primaryKeyOf(Object obj) {
        return primaryKey == null ? null : get(primaryKey, obj);
    }

    /** The value of one field of obj: the persisted field of that name, else its property getter. */
    Object value(Object obj, String name) {
        Field f = byName.get(name);
        if (f != null) {
            return get(f, obj);
        }
        Method m = getters.computeIfAbsent(name, this::findGetter);
        try {
            return m.invoke(obj);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not read '" + name + "' of " + clazz.getSimpleName(), e);
        }
    }

    private Method findGetter(String name) {
        String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (String candidate : new String[] {"get" + cap, "is" + cap, name}) {
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                try {
                    Method m = c.getDeclaredMethod(candidate);
                    if (m.getReturnType() != void.class) {
                        m.setAccessible(true);
                        return m;
                    }
                } catch (NoSuchMethodException e) {
                    // look further up
                }
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '"
                + clazz.getSimpleName() + "'.");
    }

    /** The leaf values a dotted path reaches from obj, through links and every element of lists. */
    static List<Object> values(Object obj, String path) {
        List<Object> out = new ArrayList<>();
        collect(obj, path.split("\\."), 0, out);
        return out;
    }

    private static void collect(Object obj, String[] parts, int i, List<Object> out) {
        Object v = of(obj.getClass()).value(obj, parts[i]);
        if (i == parts.length - 1) {
            if (v instanceof RealmList && !((RealmList<?>) v).isEmpty()
                    && !(((RealmList<?>) v).get(0) instanceof RealmModel)) {
                out.addAll((RealmList<?>) v);
            } else {
                out.add(v);
            }
            return;
        }
        if (v instanceof List) {
            for (Object e : (List<?>) v) {
                if (e != null) {
                    collect(e, parts, i + 1, out);
                }
            }
        } else if (v != null) {
            collect(v, parts, i + 1, out);
        }
    }

    /** A comparable picture of obj's persisted values: links by identity, lists by their elements. */
    List<Object> fingerprint(Object obj) {
        List<Object> out = new ArrayList<>(fields.size() + 1);
        out.add(new Ident(obj));
        for (Field f : fields) {
            out.add(fingerprintValue(get(f, obj)));
        }
        return out;
    }

    static Object fingerprintValue(Object v) {
        if (v instanceof RealmModel) {
            return new Ident(v);
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object e : (List<?>) v) {
                l.add(fingerprintValue(e));
            }
            return l;
        }
        if (v instanceof byte[]) {
            return ByteBuffer.wrap(((byte[]) v).clone());
        }
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        return v;
    }

    static Object copyValue(Object v) {
        if (v instanceof byte[]) {
            return ((byte[]) v).clone();
        }
        if (v instanceof Date) {
            return new Date(((Date) v).getTime());
        }
        return v;
    }

    /** Compares identities, so two distinct objects with equal fields differ. */
    static final class Ident {
        final Object ref;

        Ident(Object ref) {
            this.ref = ref;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Ident && ((Ident) o).ref == ref;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(ref);
        }
    }
}
