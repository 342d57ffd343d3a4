package ad.render;

import java.util.ArrayDeque;

/**
 * Tracks the groups that a composition opens and closes.
 */
public class UiComposer {
    public final ArrayDeque<Integer> groups = new ArrayDeque<>();

    public void startGroup(int key) {
        groups.push(key);
    }

    public void endGroup(boolean skipped) {
        groups.pop();
    }
}
