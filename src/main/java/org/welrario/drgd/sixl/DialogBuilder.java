/*
 * Fluent builder around one Dialog, created in the constructor, that sets its type, texts,
 * buttons, image and confirm action from string and drawable resource ids. Each setter changes
 * that same dialog and returns the builder so calls chain; show displays the dialog and returns
 * it. question presets a warning with yes and no buttons on top of this.
 */
package org.welrario.drgd.sixl;

import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class DialogBuilder {
    private final Context context;
    private final Dialog dialog;

    public DialogBuilder(Context context) {
        this.context = context;
        dialog = new Dialog(context);
    }

    // a warning that asks yes or no
    public static DialogBuilder question(Context context, int titleId, int contentId) {
        return new DialogBuilder(context)
                .setType(Dialog.Type.WARNING_TYPE)
                .setTitle(titleId)
                .setContent(contentId)
                .setConfirmText(R.string.dialog_yes)
                .setCancelText(R.string.dialog_no)
                .setShowCancelButton(true);
    }

    public DialogBuilder setType(Dialog.Type type) {
        dialog.changeAlertType(type.alertType);
        return this;
    }

    public DialogBuilder setTitle(int stringId) {
        // String ids are resolved through the builder's context when the setter is called, so an
        // unknown id throws Resources.NotFoundException here rather than at show.
        dialog.setTitleText(context.getString(stringId));
        return this;
    }

    public DialogBuilder setContent(int stringId) {
        dialog.setContentText(context.getString(stringId));
        return this;
    }

    public DialogBuilder setConfirmText(int stringId) {
        dialog.setConfirmText(context.getString(stringId));
        return this;
    }

    public DialogBuilder setCancelText(int stringId) {
        dialog.setCancelText(context.getString(stringId));
        return this;
    }

    public DialogBuilder setShowCancelButton(boolean show) {
        dialog.showCancelButton(show);
        return this;
    }

    public DialogBuilder setCustomImage(int drawableId) {
        dialog.setCustomImage(drawableId);
        return this;
    }

    public DialogBuilder setConfirmClickListener(final Dialog.ClickListener listener) {
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // The library hands the listener its own dialog type; the wrapper passes the typed
                // Dialog field instead, so callers can use it without a cast.
                listener.onClick(dialog);
            }
        });
        return this;
    }

    public Dialog show() {
        dialog.show();
        return dialog;
    }
}
