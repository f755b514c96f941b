/*
 * Builds the wait dialog from a style and layout looked up by name; a touch outside it does not
 * dismiss it.
 */
package com.mirorix.sj.view;

import android.app.Dialog;
import android.content.Context;

import com.mirorix.sj.utils.ResourceHelper;

/**
 * The SDK's "please wait" dialog: style sj_loadingDialogStyle, layout sj_dialog_loading.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, ResourceHelper.getStyleId(context, "sj_loadingDialogStyle"));
        setContentView(ResourceHelper.getLayoutId(context, "sj_dialog_loading"));
        setCanceledOnTouchOutside(false);
    }
}
