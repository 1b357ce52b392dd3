/*
 * A Set backed by a synchronized WeakHashMap, whose keys are the elements and whose values are a
 * shared marker. An element can disappear once nothing else holds a strong reference to it and the
 * garbage collector clears it, so size and contents may shrink without any call to this set.
 * Single map calls are synchronized, but addAll, removeAll, containsAll and retainAll are
 * sequences of separate calls, not one atomic step.
 */
package com.raltalor.purple.android.commons;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class WeakSet<T> implements Set<T> {

    /**
     * Every key maps to this one marker. A put therefore returns non-null only when the element
     * was already present.
     */
    private static final Object PRESENT = new Object();

    private final Map<T, Object> map;

    public WeakSet() {
        map = Collections.synchronizedMap(new WeakHashMap<T, Object>());
    }

    @Override
    public boolean add(T element) {
        // Returns true only for an element that was not already present, judged by equals and
        // hashCode. WeakHashMap accepts a null key.
        return map.put(element, PRESENT) == null;
    }

    @Override
    public boolean addAll(Collection<? extends T> elements) {
        boolean result = false;
        // True if at least one element was new. An element repeated in the input is counted once.
        for (T element : elements) {
            if (add(element)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public boolean contains(Object object) {
        return map.containsKey(object);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        for (Object o : collection) {
            if (!map.containsKey(o)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isEmpty() {
        return map.isEmpty();
    }

    /**
     * The keys can vanish while iteration is in progress if the garbage collector clears them.
     */
    @Override
    public Iterator<T> iterator() {
        return map.keySet().iterator();
    }

    @Override
    public boolean remove(Object object) {
        // Because every value is the non-null marker, a non-null return means the element was
        // present.
        return map.remove(object) != null;
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        boolean result = false;
        for (Object o : collection) {
            if (map.remove(o) != null) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        boolean result = false;
        // Removes, through the entry-set iterator, every entry whose key the given collection
        // doesn't contain. It calls contains on that collection once per element.
        Iterator<Map.Entry<T, Object>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            if (!collection.contains(iterator.next().getKey())) {
                iterator.remove();
                result = true;
            }
        }
        return result;
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public Object[] toArray() {
        // The array holds strong references, so the copied elements stay reachable for as long as
        // the array does.
        return map.keySet().toArray();
    }

    @Override
    public <T1> T1[] toArray(T1[] array) {
        return map.keySet().toArray(array);
    }
}
