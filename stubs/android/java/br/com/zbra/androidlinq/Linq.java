// Stand-in for android-linq (br.com.zbra.androidlinq.Linq): entry point that wraps a list in a Stream.
package br.com.zbra.androidlinq;

import java.util.ArrayList;
import java.util.Collection;

public final class Linq {
    private Linq() {
    }

    public static <T> Stream<T> stream(Collection<T> source) {
        return new Stream<>(source == null ? new ArrayList<>() : source);
    }
}
