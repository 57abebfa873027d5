// Stand-in for android-linq's Grouping: one groupBy key and the elements that share it.
package br.com.zbra.androidlinq;

public class Grouping<K, T> {
    private final K key;
    private final Stream<T> elements;

    Grouping(K key, Stream<T> elements) {
        this.key = key;
        this.elements = elements;
    }

    public K getKey() {
        return key;
    }

    public Stream<T> getElements() {
        return elements;
    }
}
