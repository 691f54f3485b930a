/*
 * Passes a chosen value to the dialog's handleAction together with its options, then hides the
 * dialog, so every choice closes it.
 */
package com.lorromex.display;

class DialogValueListener implements PropertyListener
{
    final SelectionBase dialog;

    DialogValueListener(SelectionBase dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onPropertyChanged(String key, Object value)
    {
        dialog.handleAction(dialog.options, key, value);
        dialog.hide();
    }
}
