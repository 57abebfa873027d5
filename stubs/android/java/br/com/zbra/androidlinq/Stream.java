// Stand-in for android-linq's Stream: the query operations the app chains, done with java.util.stream.
package br.com.zbra.androidlinq;

import br.com.zbra.androidlinq.delegate.Predicate;
import br.com.zbra.androidlinq.delegate.Selector;
import br.com.zbra.androidlinq.delegate.SelectorInteger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class Stream<T> {
    private final Collection<T> items;

    Stream(Collection<T> items) {
        this.items = items;
    }

    public Stream<T> where(Predicate<T> predicate) {
        return new Stream<>(items.stream().filter(predicate::apply).collect(Collectors.toList()));
    }

    public <R> Stream<R> select(Selector<T, R> selector) {
        return new Stream<>(items.stream().map(selector::select).collect(Collectors.toList()));
    }

    /** Groups in order of first appearance; a null key forms its own group. */
    public <K> Stream<Grouping<K, T>> groupBy(Selector<T, K> keySelector) {
        Map<K, List<T>> groups = new LinkedHashMap<>();
        for (T item : items)
            groups.computeIfAbsent(keySelector.select(item), k -> new ArrayList<>()).add(item);
        List<Grouping<K, T>> result = new ArrayList<>();
        for (Map.Entry<K, List<T>> e : groups.entrySet())
            result.add(new Grouping<>(e.getKey(), new Stream<>(e.getValue())));
        return new Stream<>(result);
    }

    /** Ascending and stable; null keys come first. */
    public <R extends Comparable<R>> Stream<T> orderBy(Selector<T, R> keySelector) {
        Comparator<T> byKey = Comparator.comparing(keySelector::select, Comparator.nullsFirst(Comparator.<R>naturalOrder()));
        return new Stream<>(items.stream().sorted(byKey).collect(Collectors.toList()));
    }

    public int sum(SelectorInteger<T> selector) {
        int total = 0;
        for (T item : items) {
            Integer value = selector.select(item);
            if (value != null)
                total += value;
        }
        return total;
    }

    public T firstOrDefault(T defaultValue) {
        return items.isEmpty() ? defaultValue : items.iterator().next();
    }

    /** Always a new ArrayList (callers cast the result to ArrayList). */
    public List<T> toList() {
        return new ArrayList<>(items);
    }
}
