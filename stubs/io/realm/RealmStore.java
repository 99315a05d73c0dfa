// Stands in for Realm Java (io.realm): the in-memory store behind one RealmConfiguration (its
// path: files folder and name), shared by every Realm instance and thread; it opens with the rows
// of the realm file at that path (RealmFile). Holds the objects themselves (managed objects are the
// stored instances), one writer at a time, an undo log for cancelTransaction, and the change
// notifications sent after each commit.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();

    final String name;
    long schemaVersion;
    int openInstances;
    /** Moves on every change and every commit; results re-evaluate when it moves. */
    volatile long version;

    private final ReentrantLock writeLock = new ReentrantLock();
    private final Map<Class<?>, Table> tables = new LinkedHashMap<>();
    private final List<Runnable> undo = new ArrayList<>();
    private final List<Notifier> notifiers = new CopyOnWriteArrayList<>();
    /** The version that results on each looper thread show: as Realm refreshes a looper thread's
     *  instances, another thread's commit reaches them when that looper next runs. */
    private final Map<Looper, Long> shown = new HashMap<>();
    private long nextRowId;

    private static final class Table {
        final LinkedHashMap<Long, RealmObject> rows = new LinkedHashMap<>();
        final Map<Object, RealmObject> byKey = new HashMap<>();
    }

    private RealmStore(String name, long schemaVersion) {
        this.name = name;
        this.schemaVersion = schemaVersion;
    }

    static synchronized RealmStore open(RealmConfiguration config) {
        RealmStore store = STORES.get(config.getPath());
        if (store == null) {
            store = new RealmStore(config.getPath(), config.getSchemaVersion());
            RealmFile.read(store.name, store);
            STORES.put(store.name, store);
        }
        return store;
    }

    static synchronized RealmStore find(String name) {
        return STORES.get(name);
    }

    // ---- transactions ----

    boolean isWriting() {
        return writeLock.isHeldByCurrentThread();
    }

    void begin() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + name);
        }
        writeLock.lock();
        synchronized (this) {
            undo.clear();
        }
    }

    void commit() {
        checkWriting();
        synchronized (this) {
            // Until this commit, a link or list set by a setter still holds the unmanaged object,
            // which queries and deletes in the same transaction do not treat as stored; in Realm
            // the managed setter copies it at once.
            adoptLinkedObjects();
            undo.clear();
            version++;
        }
        writeLock.unlock();
        notifyChanges();
    }

    void cancel() {
        checkWriting();
        synchronized (this) {
            for (int i = undo.size() - 1; i >= 0; i--) {
                undo.get(i).run();
            }
            undo.clear();
            version++;
        }
        writeLock.unlock();
    }

    void checkWriting() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    // ---- reading ----

    synchronized <E> List<E> rows(Class<E> clazz) {
        Table t = tables.get(clazz);
        List<E> out = new ArrayList<>();
        if (t != null) {
            for (RealmObject o : t.rows.values()) {
                out.add(clazz.cast(o));
            }
        }
        return out;
    }

    // ---- writing ----

    /** Copies obj into the store (links and lists too) and returns the managed object. */
    synchronized <E> E copy(E obj, boolean update) {
        checkWriting();
        return manage(obj, update, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    private <E> E manage(E obj, boolean update, IdentityHashMap<Object, Object> done) {
        if (obj instanceof RealmObject && ((RealmObject) obj).realmStore == this) {
            return obj;
        }
        Object seen = done.get(obj);
        if (seen != null) {
            return (E) seen;
        }
        RealmFields info = RealmFields.of(obj.getClass());
        Table table = table(obj.getClass());
        Object key = info.primaryKeyOf(obj);
        RealmObject target = key == null ? null : table.byKey.get(key);
        if (target != null && !update) {
            if (info.keyDeclared) {
                throw new IllegalArgumentException("Primary key value already exists: " + key + " ("
                        + obj.getClass().getSimpleName() + ")");
            }
            // Without @PrimaryKey, `id` picks the object to update, but any number may share it.
            target = null;
        }
        if (target != null) {
            final RealmObject existing = target;
            final Object[] old = new Object[info.fields.size()];
            for (int i = 0; i < old.length; i++) {
                old[i] = RealmFields.get(info.fields.get(i), existing);
            }
            undo.add(() -> {
                for (int i = 0; i < old.length; i++) {
                    RealmFields.set(info.fields.get(i), existing, old[i]);
                }
            });
        } else {
            target = (RealmObject) info.newInstance();
            add(table, target, key);
        }
        done.put(obj, target);
        for (Field f : info.fields) {
            RealmFields.set(f, target, managedValue(f, info, RealmFields.get(f, obj), update, done));
        }
        version++;
        return (E) target;
    }

    private Object managedValue(Field f, RealmFields info, Object v, boolean update,
                                IdentityHashMap<Object, Object> done) {
        if (v instanceof RealmModel) {
            return manage(v, update, done);
        }
        if (v instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            list.manage(this, info.listElement.get(f));
            for (Object e : (RealmList<?>) v) {
                list.items.add(e instanceof RealmModel ? manage(e, update, done) : RealmFields.copyValue(e));
            }
            return list;
        }
        return RealmFields.copyValue(v);
    }

    private void add(Table table, RealmObject target, Object key) {
        long rowId = nextRowId++;
        target.realmStore = this;
        target.realmRowId = rowId;
        target.realmDeleted = false;
        table.rows.put(rowId, target);
        if (key != null) {
            table.byKey.put(key, target);
        }
        undo.add(() -> {
            table.rows.remove(rowId);
            if (key != null && table.byKey.get(key) == target) {
                table.byKey.remove(key);
            }
            target.realmDeleted = true;
        });
    }

    /** A row of the realm file the store opens with. */
    synchronized void load(RealmObject row) {
        add(table(row.getClass()), row, RealmFields.of(row.getClass()).primaryKeyOf(row));
        undo.clear();
    }

    /** Adds an element to a managed list: a model not yet in the store is copied in first. */
    synchronized Object listElement(Object e) {
        checkWriting();
        version++;
        if (e instanceof RealmModel) {
            boolean keyed = RealmFields.of(e.getClass()).primaryKey != null;
            return manage(e, keyed, new IdentityHashMap<>());
        }
        return e;
    }

    synchronized void delete(Collection<? extends RealmObject> objects) {
        checkWriting();
        Set<RealmObject> gone = java.util.Collections.newSetFromMap(new IdentityHashMap<>());
        for (RealmObject o : objects) {
            if (o.realmStore != this || o.realmDeleted) {
                continue;
            }
            Table table = tables.get(o.getClass());
            if (table == null) {
                continue;
            }
            final long rowId = o.realmRowId;
            table.rows.remove(rowId);
            final Object key = RealmFields.of(o.getClass()).primaryKeyOf(o);
            if (key != null && table.byKey.get(key) == o) {
                table.byKey.remove(key);
            }
            o.realmDeleted = true;
            gone.add(o);
            undo.add(() -> {
                table.rows.put(rowId, o);
                if (key != null) {
                    table.byKey.put(key, o);
                }
                o.realmDeleted = false;
            });
        }
        if (!gone.isEmpty()) {
            unlink(gone);
            version++;
        }
    }

    synchronized void deleteAll() {
        checkWriting();
        List<RealmObject> all = new ArrayList<>();
        for (Table t : tables.values()) {
            all.addAll(t.rows.values());
        }
        delete(all);
    }

    /** Deleted objects leave every link (set to null) and every list that held them. */
    private void unlink(Set<RealmObject> gone) {
        for (Table t : tables.values()) {
            if (t.rows.isEmpty()) {
                continue;
            }
            RealmFields info = RealmFields.of(t.rows.values().iterator().next().getClass());
            if (!info.hasLinks) {
                continue;
            }
            for (RealmObject row : t.rows.values()) {
                for (Field f : info.fields) {
                    Object v = RealmFields.get(f, row);
                    if (v instanceof RealmObject && gone.contains(v)) {
                        RealmFields.set(f, row, null);
                        undo.add(() -> RealmFields.set(f, row, v));
                    } else if (v instanceof RealmList) {
                        RealmList<?> list = (RealmList<?>) v;
                        List<Object> before = new ArrayList<>(list.items);
                        if (list.items.removeIf(e -> e instanceof RealmObject && gone.contains(e))) {
                            undo.add(() -> {
                                list.items.clear();
                                list.items.addAll(before);
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Objects and lists set on managed objects by their setters become managed at commit, as a
     * managed object's setter would have copied them into the store.
     */
    private void adoptLinkedObjects() {
        IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
        for (Table t : new ArrayList<>(tables.values())) {
            if (t.rows.isEmpty()) {
                continue;
            }
            RealmFields info = RealmFields.of(t.rows.values().iterator().next().getClass());
            if (!info.hasLinks) {
                continue;
            }
            for (RealmObject row : new ArrayList<>(t.rows.values())) {
                for (Field f : info.fields) {
                    Object v = RealmFields.get(f, row);
                    if (v instanceof RealmObject && ((RealmObject) v).realmStore != this) {
                        boolean keyed = RealmFields.of(v.getClass()).primaryKey != null;
                        RealmFields.set(f, row, manage(v, keyed, done));
                    } else if (v instanceof RealmList) {
                        RealmList<Object> list = (RealmList<Object>) v;
                        if (list.store != this) {
                            list.manage(this, info.listElement.get(f));
                        }
                        for (int i = 0; i < list.items.size(); i++) {
                            Object e = list.items.get(i);
                            if (e instanceof RealmObject && ((RealmObject) e).realmStore != this) {
                                boolean keyed = RealmFields.of(e.getClass()).primaryKey != null;
                                list.items.set(i, manage(e, keyed, done));
                            }
                        }
                    }
                }
            }
        }
    }

    private Table table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz, c -> new Table());
    }

    synchronized void clear() {
        for (Table t : tables.values()) {
            for (RealmObject o : t.rows.values()) {
                o.realmDeleted = true;
            }
        }
        tables.clear();
        version++;
        shown.replaceAll((l, v) -> version);
    }

    // ---- change notifications ----

    synchronized long versionShownOn(Looper looper) {
        if (writeLock.isHeldByCurrentThread()) {
            return version;
        }
        return shown.computeIfAbsent(looper, l -> version);
    }

    /** A listener with the picture of the data it last saw; it runs when a commit changes that picture. */
    static final class Notifier {
        final Realm owner;
        final Object key;
        final Supplier<Object> picture;
        final Runnable action;
        final Thread thread = Thread.currentThread();
        final Looper looper = Looper.myLooper();
        Object last;

        Notifier(Realm owner, Object key, Supplier<Object> picture, Runnable action) {
            this.owner = owner;
            this.key = key;
            this.picture = picture;
            this.action = action;
            this.last = picture.get();
        }
    }

    void addNotifier(Notifier n) {
        notifiers.add(n);
    }

    void removeNotifiers(Object key) {
        notifiers.removeIf(n -> n.key == key);
    }

    void removeNotifiersOf(Realm owner) {
        notifiers.removeIf(n -> n.owner == owner);
    }

    /** After a commit: this thread's listeners run now; each other looper thread sees the commit,
     *  and its listeners run, when that looper next runs. */
    private void notifyChanges() {
        Looper mine = Looper.myLooper();
        Set<Looper> others = new HashSet<>();
        long now;
        synchronized (this) {
            now = version;
            if (mine != null) {
                shown.put(mine, now);
            }
            others.addAll(shown.keySet());
        }
        for (Notifier n : notifiers) {
            // A listener added on a thread without a looper runs here, on the committing thread;
            // Realm refuses listeners on such threads with IllegalStateException.
            if (n.looper == null || n.thread == Thread.currentThread()) {
                check(n);
            } else {
                others.add(n.looper);
            }
        }
        others.remove(mine);
        for (Looper l : others) {
            new Handler(l).post(() -> {
                synchronized (this) {
                    shown.merge(l, now, Math::max);
                }
                for (Notifier n : notifiers) {
                    if (n.looper == l) {
                        check(n);
                    }
                }
            });
        }
    }

    /** Runs a listener whose picture of the data has changed. */
    private void check(Notifier n) {
        if (n.owner != null && n.owner.isClosed()) {
            return;
        }
        Object now;
        synchronized (this) {
            now = n.picture.get();
        }
        if (Objects.equals(now, n.last)) {
            return;
        }
        n.last = now;
        n.action.run();
    }
}
