/*
 * Holds one shared ConcurrentHashMap that callers read and write directly.
 */
package ad.render;

import java.util.concurrent.ConcurrentHashMap;

public final class ConcurrentCache {
    public final ConcurrentHashMap cache = new ConcurrentHashMap();
}
