// Stand-in for android-linq's delegate.Selector: maps an element to a value (select, groupBy, orderBy).
package br.com.zbra.androidlinq.delegate;

public interface Selector<T, R> {
    R select(T value);
}
