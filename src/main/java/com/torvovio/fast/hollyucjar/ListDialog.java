/*
 * Wraps an AlertDialog built by the nested Builder, which gathers a title, the item texts and two
 * optional listeners before create(). A click on an item passes its position in the items list to
 * ItemSelectListener, and cancelling the dialog calls CancelListener. Both handlers read the
 * Builder's fields only when they fire, so a listener set on the Builder after create() still
 * takes effect on that dialog.
 */
package com.torvovio.fast.hollyucjar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

/**
 * A dialog offering a list of choices; picking one or cancelling the dialog is reported to the
 * listeners.
 */
public class ListDialog {

    private final AlertDialog dialog;

    private ListDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public interface ItemSelectListener {
        void onItemSelected(int index);
    }

    public interface CancelListener {
        void onCancel();
    }

    public static class Builder {

        private final Context context;
        private String title;
        private List<String> items;
        private ItemSelectListener itemSelectListener;
        private CancelListener cancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setItems(List<String> items) {
            this.items = items;
            return this;
        }

        public Builder setOnItemSelectedListener(ItemSelectListener listener) {
            this.itemSelectListener = listener;
            return this;
        }

        public Builder setOnCancelListener(CancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public ListDialog create() {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With no listener set, a pick only closes the dialog.
                            if (itemSelectListener != null) {
                                itemSelectListener.onItemSelected(which);
                            }
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (cancelListener != null) {
                                cancelListener.onCancel();
                            }
                        }
                    })
                    .create();
            return new ListDialog(dialog);
        }
    }
}
