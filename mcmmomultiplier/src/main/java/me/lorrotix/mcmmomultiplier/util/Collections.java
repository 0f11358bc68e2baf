package me.lorrotix.mcmmomultiplier.util;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Collection helpers.
 */
public final class Collections {

    /**
     * Splits the list into the given number of pages of pageSize elements each, the last ones
     * shorter or empty.
     */
    public static <T> List<List<T>> partition(List<T> list, int pages, int pageSize) {
        // Both bounds are clamped to the size, so surplus pages come out empty rather than
        // throwing. For 5 elements, 3 pages of 2: [a, b], [c, d], [e]. Pages are subList views of
        // list.
        return IntStream.range(0, pages)
                .mapToObj(page -> list.subList(Math.min(page * pageSize, list.size()), Math.min((page + 1) * pageSize, list.size())))
                .collect(Collectors.toList());
    }

    private Collections() {
        throw new UnsupportedOperationException("This class cannot be instantiated");
    }
}
