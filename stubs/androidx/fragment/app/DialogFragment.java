// Stand-in for androidx.fragment's DialogFragment: its dialog and dismiss listener.
package androidx.fragment.app;

import android.app.Dialog;
import android.content.DialogInterface;

public class DialogFragment {
    public Dialog mDialog;
    public DialogInterface.OnDismissListener mOnDismissListener;
}
