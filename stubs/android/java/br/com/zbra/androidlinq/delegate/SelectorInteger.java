// Stand-in for android-linq's delegate.SelectorInteger: maps an element to the integer that Stream.sum adds up.
package br.com.zbra.androidlinq.delegate;

public interface SelectorInteger<T> {
    Integer select(T value);
}
