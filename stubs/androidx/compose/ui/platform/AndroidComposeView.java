// Stand-in for androidx.compose.ui's AndroidComposeView: the last motion event and the simulated events it sends.
package androidx.compose.ui.platform;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AndroidComposeView extends View {
    public MotionEvent previousMotionEvent;
    public long relayoutTime;
    public final List<Integer> simulatedActions = new ArrayList<>();

    public AndroidComposeView(Context context) {
        super(context);
    }

    public void sendSimulatedEvent(MotionEvent event, int action, long eventTime, boolean forceHover) {
        simulatedActions.add(action);
    }
}
