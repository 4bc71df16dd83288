/*
 * Callback for a select dialog's cancel action, receiving the clicked view.
 */
package com.bridanor.common.widget.selectdialog;

import android.view.View;

public interface SelectDialogCallback {

     void cancel(View view);

}
