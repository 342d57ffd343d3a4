// Stand-in for androidx.fragment's fragment manager view model (R8-renamed y), built with its state flag.
package androidx.fragment.app;

import ad.render.BaseModel;

public class y extends BaseModel {
    public final boolean stateAutomaticallySaved;

    public y(boolean stateAutomaticallySaved) {
        this.stateAutomaticallySaved = stateAutomaticallySaved;
    }
}
