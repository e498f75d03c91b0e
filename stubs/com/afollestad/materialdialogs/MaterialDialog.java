// Stand-in for material-dialogs' MaterialDialog (its served build needs support libraries no
// registry here serves): the calls this app makes, on a plain android.app.AlertDialog whose
// buttons call the ButtonCallback.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MaterialDialog {

    private final AlertDialog dialog;

    MaterialDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public abstract static class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }
    }

    public static class Builder {
        private final Context context;
        private Theme theme = Theme.LIGHT;
        private ButtonCallback callback = new ButtonCallback() {
        };
        private CharSequence title, content, positiveText, negativeText;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder theme(Theme theme) {
            this.theme = theme;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(CharSequence positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder negativeText(CharSequence negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public MaterialDialog show() {
            AlertDialog alert = new AlertDialog.Builder(context, theme == Theme.LIGHT
                    ? android.R.style.Theme_Material_Light_Dialog_Alert : android.R.style.Theme_Material_Dialog_Alert)
                    .setTitle(title).setMessage(content).create();
            final MaterialDialog materialDialog = new MaterialDialog(alert);
            alert.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    callback.onPositive(materialDialog);
                }
            });
            alert.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    callback.onNegative(materialDialog);
                }
            });
            alert.show();
            return materialDialog;
        }
    }
}
