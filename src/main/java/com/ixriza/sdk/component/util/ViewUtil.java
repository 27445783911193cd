/*
 * Blocks text selection and the copy/paste menus on an EditText by refusing every action mode and
 * consuming long presses, while typing keeps working.
 */
package com.ixriza.sdk.component.util;

import android.os.Build;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

public class ViewUtil {

    /**
     * No selection, copy or paste menus on this field; typing still works.
     */
    public static void disableCopyAndPaste(EditText editText) {
        if (editText == null) {
            return;
        }
        // Returning false from onCreateActionMode cancels the mode, so no floating menu appears
        // and the other callbacks never run.
        ActionMode.Callback refuse = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        };
        editText.setLongClickable(false);
        // The selection callback covers the menu shown for selected text.
        editText.setCustomSelectionActionModeCallback(refuse);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The insertion callback, available from API 23, covers the paste menu shown at the
            // cursor; older versions rely on the long-press blocks alone.
            editText.setCustomInsertionActionModeCallback(refuse);
        }
        // Returning true consumes the long press, which would otherwise start a selection.
        editText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }
}
