/*
 * Contract for a cache of pages keyed by a flat index, which reports each entry's age and size and
 * supports eviction.
 */
package ad.render;

public interface TimedPageCache {

    CachedPage loadPage(long flatIndex);

    long getEntryAge(long flatIndex);

    void evict(long flatIndex);

    void clear();

    long getEntrySize(long flatIndex);

    boolean hasPage(PageKey type, long flatIndex);

}
