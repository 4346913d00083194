/*
 * Builds and shows a titled list dialog. ListDialogBuilder collects the items, title and listener.
 * show creates the AlertDialog, takes over item clicks and returns the ListDialog whose dismiss
 * closes it.
 */
package listdialog;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/** A dialog that lists items and reports the one picked. */
public class ListDialog {
    public interface ListDialogItemListener {
        void onItemSelected(ListDialog dialog, View itemView, int position, CharSequence title);
    }

    /**
     * The dialog is set only by ListDialogBuilder.show, so dismiss works only on an instance
     * returned from there.
     */
    private AlertDialog dialog;

    public void dismiss() {
        dialog.dismiss();
    }

    public static class ListDialogBuilder {
        private final Activity activity;
        /**
         * With no items set, the dialog shows an empty list instead of failing.
         */
        private String[] items = new String[0];
        private String title;
        private ListDialogItemListener listener;

        public ListDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public ListDialogBuilder setItems(String[] items) {
            this.items = items;
            return this;
        }

        public ListDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ListDialogBuilder setItemListener(ListDialogItemListener listener) {
            this.listener = listener;
            return this;
        }

        public ListDialog show() {
            final ListDialog listDialog = new ListDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title);
            // No click listener is given here, because clicks are handled on the list view below.
            builder.setItems(items, null);
            // The dialog is created first, so that getListView has a list to return.
            listDialog.dialog = builder.create();
            // The dialog stays open until the listener dismisses it.
            listDialog.dialog.getListView().setOnItemClickListener((parent, view, position, id) -> {
                // The title passed to the listener is the picked string, items[position].
                if (listener != null) listener.onItemSelected(listDialog, view, position, items[position]);
            });
            listDialog.dialog.show();
            return listDialog;
        }
    }
}
