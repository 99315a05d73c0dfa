// Stands in for Realm Java (io.realm.RealmResults): the live result of a query on the in-memory
// store. It re-reads the store whenever the store has changed (on a looper thread: once that
// looper has run after the commit); iterators walk a snapshot. Change listeners and asFlowable()
// run after each commit that changes these results.
package io.realm;

import android.os.Looper;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;

public class RealmResults<E> extends AbstractList<E> implements RandomAccess {
    final Realm realm;
    final RealmQuery.Spec<E> spec;
    private List<E> rows;
    private long rowsVersion = -1;
    private final Looper looper = Looper.myLooper();

    RealmResults(Realm realm, RealmQuery.Spec<E> spec) {
        this.realm = realm;
        this.spec = spec;
    }

    private List<E> rows() {
        synchronized (spec.store) {
            if (looper != null && looper != Looper.myLooper()) {
                return spec.evaluate();
            }
            // A thread without a looper always reads the newest version here, even another
            // thread's uncommitted changes, unlike Realm, whose instances on such threads do not
            // refresh by themselves.
            long v = looper == null ? spec.store.version : spec.store.versionShownOn(looper);
            if (rows == null || v != rowsVersion) {
                rows = spec.evaluate();
                rowsVersion = v;
            }
            return rows;
        }
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(rows()).iterator();
    }

    public boolean isLoaded() {
        // Always true, even for findAllAsync() results; Realm reports false until an async query
        // has loaded.
        return true;
    }

    public boolean isValid() {
        return realm == null || !realm.isClosed();
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[] {fieldName}, new Sort[] {sortOrder});
    }

    public RealmResults<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sort(new String[] {fieldName1, fieldName2}, new Sort[] {sortOrder1, sortOrder2});
    }

    public RealmResults<E> sort(String[] fieldNames, Sort[] sortOrders) {
        return new RealmResults<>(realm, spec.sorted(fieldNames, sortOrders));
    }

    public boolean deleteAllFromRealm() {
        spec.store.checkWriting();
        List<E> current = new ArrayList<>(rows());
        List<RealmObject> objects = new ArrayList<>();
        for (E e : current) {
            objects.add((RealmObject) e);
        }
        spec.store.delete(objects);
        return !current.isEmpty();
    }

    /** What a listener compares: the objects in these results and their values. */
    private Object picture() {
        List<Object> out = new ArrayList<>();
        for (E e : rows()) {
            out.add(RealmFields.of(e.getClass()).fingerprint(e));
        }
        return out;
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        spec.store.addNotifier(new RealmStore.Notifier(realm, listener, this::picture, () -> listener.onChange(this)));
    }

    public Flowable<RealmResults<E>> asFlowable() {
        return Flowable.create(emitter -> {
            RealmStore.Notifier n = new RealmStore.Notifier(realm, emitter, this::picture, () -> {
                if (!emitter.isCancelled()) {
                    emitter.onNext(this);
                }
            });
            spec.store.addNotifier(n);
            emitter.setCancellable(() -> spec.store.removeNotifiers(emitter));
            emitter.onNext(this);
        }, BackpressureStrategy.LATEST);
    }
}
