package kr.co.callalin.toy.android.ui.util;

import android.app.Dialog;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the state of a dialog's views across a new content view (a configuration change): each
 * view found under the given ids is saved, and restored into the view of the same id afterwards.
 */
public class NXPUIBackupUtil {

    /**
     * One saved view: its id, its visibility, its enabled flag and the state of its whole
     * hierarchy.
     */
    public static class ViewData {
        int id;
        int visibility;
        boolean enabled;
        SparseArray<Parcelable> state = new SparseArray<>();
    }

    public static List<ViewData> backupViewDataFromDialog(Dialog dialog, List<Integer> ids) {
        List<ViewData> list = new ArrayList<>();
        for (int id : ids) {
            View view = dialog.findViewById(id);
            // Ids not found in the dialog are skipped here, and again on restore.
            if (view != null) {
                ViewData data = new ViewData();
                data.id = id;
                data.visibility = view.getVisibility();
                data.enabled = view.isEnabled();
                view.saveHierarchyState(data.state);
                list.add(data);
            }
        }
        return list;
    }

    public static void restoreViewDataToDialog(Dialog dialog, List<ViewData> list) {
        for (ViewData data : list) {
            View view = dialog.findViewById(data.id);
            if (view != null) {
                // Visibility and enabled are set after the state restore, so the saved values are
                // the ones that hold.
                view.restoreHierarchyState(data.state);
                view.setVisibility(data.visibility);
                view.setEnabled(data.enabled);
            }
        }
    }
}
