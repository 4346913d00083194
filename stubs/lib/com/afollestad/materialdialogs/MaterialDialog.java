// Stand-in for material-dialogs 0.9 (com.afollestad.material-dialogs:core), whose served build needs the old
// support library: the list dialog the app calls (Builder.title/items/itemsCallback/show, ListCallback, dismiss),
// shown through an androidx AlertDialog.
package com.afollestad.materialdialogs;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Unlike material-dialogs, where MaterialDialog is itself a Dialog, this stub is not one: it only
 * keeps the AlertDialog that show built and passes dismiss on to it.
 */
public class MaterialDialog {
    private final AlertDialog dialog;

    MaterialDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence[] items;
        private ListCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            title = context.getText(titleRes);
            return this;
        }

        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        public Builder items(int arrayRes) {
            return items(context.getResources().getTextArray(arrayRes));
        }

        public Builder itemsCallback(ListCallback callback) {
            this.callback = callback;
            return this;
        }

        public MaterialDialog show() {
            final MaterialDialog[] shown = new MaterialDialog[1];
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title);
            builder.setItems(items, (d, which) -> {
                if (callback != null) {
                    View row = ((AlertDialog) d).getListView().getChildAt(which - ((AlertDialog) d).getListView().getFirstVisiblePosition());
                    callback.onSelection(shown[0], row, which, items[which]);
                }
            });
            shown[0] = new MaterialDialog(builder.show());
            return shown[0];
        }
    }
}
