/*
 * Callback that, only when selectOnAction is set, reports its key and that key's entry in the
 * menu's valuesByKey to the menu's listener. The item argument is not used.
 */
package com.lorromex.display;

class DeferredSelectAction implements ActionCallback {
  final boolean selectOnAction;
  final String key;
  final PopupMenu menu;

  DeferredSelectAction(PopupMenu menu, boolean selectOnAction, String key) {
    this.menu = menu;
    this.selectOnAction = selectOnAction;
    this.key = key;
  }

  public void onAction(DisplayItem item) {
    if(selectOnAction)
      menu.listener.onSelect(key, menu.valuesByKey.get(key));
  }
}
