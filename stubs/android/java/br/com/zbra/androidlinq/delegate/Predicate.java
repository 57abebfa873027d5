// Stand-in for android-linq's delegate.Predicate: the condition given to Stream.where.
package br.com.zbra.androidlinq.delegate;

public interface Predicate<T> {
    boolean apply(T value);
}
