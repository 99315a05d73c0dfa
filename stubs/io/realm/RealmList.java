// Stands in for Realm Java (io.realm.RealmList): a list field of a model. Unmanaged it is a plain
// list; managed (on an object in the in-memory store) it copies added models into the store and
// changes only inside a transaction.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.RandomAccess;

public class RealmList<E> extends AbstractList<E> implements RandomAccess {
    final List<Object> items = new ArrayList<>();
    transient RealmStore store;
    transient Class<?> elementClass;

    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... objects) {
        items.addAll(Arrays.asList(objects));
    }

    void manage(RealmStore store, Class<?> elementClass) {
        this.store = store;
        this.elementClass = elementClass;
    }

    private Object element(E e) {
        if (store == null) {
            return e;
        }
        return store.listElement(e);
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int index) {
        return (E) items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** The first element, or defaultValue when the list is empty. */
    public E first(E defaultValue) {
        return isEmpty() ? defaultValue : get(0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public E set(int index, E element) {
        Object e = element(element);
        return (E) items.set(index, e);
    }

    @Override
    public void add(int index, E element) {
        Object e = element(element);
        items.add(index, e);
        modCount++;
    }

    @Override
    @SuppressWarnings("unchecked")
    public E remove(int index) {
        if (store != null) {
            store.checkWriting();
            store.version++;
        }
        modCount++;
        return (E) items.remove(index);
    }

    /** A query over the elements of this managed list (for sort). */
    @SuppressWarnings("unchecked")
    RealmQuery<E> where() {
        if (store == null || elementClass == null) {
            throw new UnsupportedOperationException("This method is only available in managed mode.");
        }
        return new RealmQuery<>(store, (Class<E>) elementClass, () -> new ArrayList<>((List<E>) (List<?>) items));
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return where().sort(fieldName, sortOrder).findAll();
    }
}
