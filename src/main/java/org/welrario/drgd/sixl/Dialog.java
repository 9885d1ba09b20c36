/*
 * SweetAlertDialog subclass that adds a Type enum mapped onto the library's alert type constants,
 * and a click callback typed to this class.
 */
package org.welrario.drgd.sixl;

import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class Dialog extends SweetAlertDialog {

    public enum Type {
        WARNING_TYPE(SweetAlertDialog.WARNING_TYPE),
        CUSTOM_IMAGE_TYPE(SweetAlertDialog.CUSTOM_IMAGE_TYPE);

        final int alertType;

        Type(int alertType) {
            this.alertType = alertType;
        }
    }

    public interface ClickListener {
        void onClick(Dialog dialog);
    }

    public Dialog(Context context) {
        super(context);
    }
}
