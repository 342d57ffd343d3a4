// Stand-in for coil's MemoryCache: its key.
package coil.memory;

public interface MemoryCache {
    final class Key {
        public final String key;

        public Key(String key) {
            this.key = key;
        }
    }
}
