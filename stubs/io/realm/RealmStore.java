// Stand-in for Realm Java (io.realm): Realm is served on Maven Central, but its native library runs
// only on Android. This small replacement keeps the objects in memory (see RealmStore).
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The in-memory object store behind every Realm opened on one configuration path. Stored (managed)
 * objects are model instances kept per class by primary key; a query returns them, so a realmSet$
 * on one writes to the store. Fields are read and written through the models' realmGet$/realmSet$
 * accessors. One write transaction at a time holds the write lock; cancelling it restores the
 * store as it was at its start.
 */
final class RealmStore {

    /** One field of a model: its accessors, and the model class it links to, if any. */
    static final class Property {
        final String name;
        final Class<?> type;
        final Class<?> linked;
        final boolean primaryKey;
        private final Method getter;
        private final Method setter;

        Property(Class<?> model, Field field) throws NoSuchMethodException {
            name = field.getName();
            type = field.getType();
            primaryKey = field.isAnnotationPresent(PrimaryKey.class);
            getter = model.getMethod("realmGet$" + name);
            setter = model.getMethod("realmSet$" + name, type);
            if (type == RealmList.class) {
                linked = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
            } else {
                linked = RealmModel.class.isAssignableFrom(type) ? type : null;
            }
        }

        Object get(Object object) {
            try {
                return getter.invoke(object);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        void set(Object object, Object value) {
            try {
                setter.invoke(object, value);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Property>> SCHEMAS = new ConcurrentHashMap<>();

    final ReentrantLock writeLock = new ReentrantLock();
    private Map<Class<?>, LinkedHashMap<Object, RealmModel>> tables = new HashMap<>();
    private Map<Class<?>, LinkedHashMap<Object, RealmModel>> savedTables;
    private Map<RealmModel, Object[]> savedValues;

    static synchronized RealmStore open(String path) {
        return STORES.computeIfAbsent(path, p -> new RealmStore());
    }

    static synchronized RealmStore owner(RealmModel object) {
        for (RealmStore store : STORES.values()) {
            if (store.isManaged(object)) {
                return store;
            }
        }
        throw new IllegalStateException("Only objects stored in a Realm can be deleted from it.");
    }

    static List<Property> schema(Class<?> model) {
        List<Property> properties = SCHEMAS.get(model);
        if (properties == null) {
            properties = new ArrayList<>();
            for (Field field : model.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    try {
                        properties.add(new Property(model, field));
                    } catch (NoSuchMethodException e) {
                        throw new IllegalArgumentException(model.getName() + " has no accessors for " + field.getName(), e);
                    }
                }
            }
            SCHEMAS.put(model, properties);
        }
        return properties;
    }

    static Property primaryKey(Class<?> model) {
        for (Property property : schema(model)) {
            if (property.primaryKey) {
                return property;
            }
        }
        throw new IllegalArgumentException(model.getSimpleName() + " has no primary key.");
    }

    /**
     * Resolves a field name, or a dotted path through links such as "book.exist" or
     * "authors.author", to its chain of properties.
     */
    static List<Property> path(Class<?> model, String path) {
        List<Property> chain = new ArrayList<>();
        Class<?> current = model;
        for (String name : path.split("\\.", -1)) {
            Property found = null;
            if (current != null) {
                for (Property property : schema(current)) {
                    if (property.name.equals(name)) {
                        found = property;
                    }
                }
            }
            if (found == null) {
                throw new IllegalArgumentException("Invalid query: field '" + path + "' not found in class '"
                        + model.getSimpleName() + "'.");
            }
            chain.add(found);
            current = found.linked;
        }
        return chain;
    }

    /**
     * The values at the end of a path: one for each object reached through to-many links; a null
     * link gives a null value.
     */
    static List<Object> values(Object object, List<Property> chain) {
        List<Object> current = Collections.singletonList(object);
        for (int i = 0; i < chain.size(); i++) {
            List<Object> next = new ArrayList<>();
            for (Object item : current) {
                Object value = item == null ? null : chain.get(i).get(item);
                if (value instanceof RealmList && i < chain.size() - 1) {
                    next.addAll((RealmList<?>) value);
                } else {
                    next.add(value);
                }
            }
            current = next;
        }
        return current;
    }

    /** A detached copy of an object and of everything it links to. */
    static RealmModel copy(RealmModel object, Map<Object, RealmModel> copies) {
        if (object == null) {
            return null;
        }
        RealmModel copy = copies.get(object);
        if (copy == null) {
            copy = newInstance(object.getClass());
            copies.put(object, copy);
            for (Property property : schema(object.getClass())) {
                Object value = property.get(object);
                if (value instanceof RealmList) {
                    RealmList<RealmModel> list = new RealmList<>();
                    for (Object item : (RealmList<?>) value) {
                        list.add(copy((RealmModel) item, copies));
                    }
                    value = list;
                } else if (value instanceof RealmModel) {
                    value = copy((RealmModel) value, copies);
                }
                property.set(copy, value);
            }
        }
        return copy;
    }

    private static RealmModel newInstance(Class<?> model) {
        try {
            return (RealmModel) model.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(model.getName() + " needs a public no-argument constructor.", e);
        }
    }

    private LinkedHashMap<Object, RealmModel> table(Class<?> model) {
        return tables.computeIfAbsent(model, m -> new LinkedHashMap<>());
    }

    synchronized boolean isManaged(RealmModel object) {
        return object != null && table(object.getClass()).get(primaryKey(object.getClass()).get(object)) == object;
    }

    synchronized List<RealmModel> objects(Class<?> model) {
        return new ArrayList<>(table(model).values());
    }

    synchronized <E extends RealmModel> E create(Class<E> model, Object key) {
        if (table(model).containsKey(key)) {
            throw new IllegalArgumentException("Primary key value already exists: " + key + " in " + model.getSimpleName());
        }
        E object = model.cast(newInstance(model));
        primaryKey(model).set(object, key);
        table(model).put(key, object);
        return object;
    }

    /**
     * Stores an unmanaged object, and the objects it links to, over the stored ones with the same
     * primary key, or as new ones; returns the stored object.
     */
    synchronized RealmModel upsert(RealmModel object, Map<Object, RealmModel> stored) {
        if (object == null || isManaged(object)) {
            return object;
        }
        RealmModel target = stored.get(object);
        if (target == null) {
            Object key = primaryKey(object.getClass()).get(object);
            target = table(object.getClass()).get(key);
            if (target == null) {
                target = newInstance(object.getClass());
                table(object.getClass()).put(key, target);
            }
            stored.put(object, target);
            for (Property property : schema(object.getClass())) {
                Object value = property.get(object);
                if (value instanceof RealmList) {
                    RealmList<RealmModel> list = new RealmList<>();
                    for (Object item : (RealmList<?>) value) {
                        list.add(upsert((RealmModel) item, stored));
                    }
                    value = list;
                } else if (value instanceof RealmModel) {
                    value = upsert((RealmModel) value, stored);
                }
                property.set(target, value);
            }
        }
        return target;
    }

    /** Removes stored objects and clears every link to them. */
    synchronized void delete(Collection<? extends RealmModel> objects) {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
        Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
        for (RealmModel object : objects) {
            if (isManaged(object)) {
                table(object.getClass()).remove(primaryKey(object.getClass()).get(object));
                gone.add(object);
            }
        }
        for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmModel>> table : tables.entrySet()) {
            for (Property property : schema(table.getKey())) {
                if (property.linked == null) {
                    continue;
                }
                for (RealmModel object : table.getValue().values()) {
                    Object value = property.get(object);
                    if (value instanceof RealmList) {
                        ((RealmList<?>) value).removeIf(gone::contains);
                    } else if (gone.contains(value)) {
                        property.set(object, null);
                    }
                }
            }
        }
    }

    void begin() {
        writeLock.lock();
        if (writeLock.getHoldCount() > 1) {
            return;
        }
        synchronized (this) {
            savedTables = new HashMap<>();
            savedValues = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmModel>> table : tables.entrySet()) {
                savedTables.put(table.getKey(), new LinkedHashMap<>(table.getValue()));
                List<Property> properties = schema(table.getKey());
                for (RealmModel object : table.getValue().values()) {
                    Object[] values = new Object[properties.size()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = properties.get(i).get(object);
                        if (values[i] instanceof RealmList) {
                            values[i] = new ArrayList<>((RealmList<?>) values[i]);
                        }
                    }
                    savedValues.put(object, values);
                }
            }
        }
    }

    void end(boolean commit) {
        if (writeLock.getHoldCount() == 1) {
            synchronized (this) {
                if (!commit) {
                    tables = savedTables;
                    for (Map.Entry<RealmModel, Object[]> saved : savedValues.entrySet()) {
                        List<Property> properties = schema(saved.getKey().getClass());
                        for (int i = 0; i < properties.size(); i++) {
                            Object value = saved.getValue()[i];
                            if (properties.get(i).type == RealmList.class && value != null) {
                                RealmList<Object> list = new RealmList<>();
                                list.addAll((List<?>) value);
                                value = list;
                            }
                            properties.get(i).set(saved.getKey(), value);
                        }
                    }
                }
                savedTables = null;
                savedValues = null;
            }
        }
        writeLock.unlock();
    }
}
