/*
 * Builds the side-menu entries from the string resources of the running app instance and maps menu
 * keys to icon drawables. The singleton captures the application and its Resources on first use.
 * buildMenuItems creates a new list on every call. isValidKey and getIconResource both match
 * against the same key constants.
 */
package cn.obbetor.android.client.config2;

import android.content.res.Resources;

import cn.obbetor.android.base.app.Application;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.model.beans.MenuItem;

import java.util.LinkedList;

public class MenuItemManager {
  Resources resources;
  Application application;
  static MenuItemManager instance;
  public static String ORDER_KEY = "order";
  public static String ACCOUNT_KEY = "account";
  public static String MESSAGE_KEY = "message";
  public static String ADVISE_KEY = "advise";
  public static String SETTINGS_KEY = "settings";
  public static String H5_KEY = "h5";
  /**
   * Lists six keys, but buildMenuItems emits only order, account, advise and settings. Message and
   * h5 therefore pass isValidKey without appearing in the built menu.
   */
  public static String[] MENU_KEYS = {MenuItemManager.ORDER_KEY, 
    MenuItemManager.ACCOUNT_KEY, 
    MenuItemManager.MESSAGE_KEY, 
    MenuItemManager.ADVISE_KEY, 
    MenuItemManager.SETTINGS_KEY,
    MenuItemManager.H5_KEY};
  
  private MenuItemManager() {
    application = EDJApp.getInstance();
    resources = application.getResources();
  }
  
  public static MenuItemManager getInstance() {
    if (null == instance) {
      instance = new MenuItemManager();
    }
    return instance;
  }
  
  public LinkedList<MenuItem> buildMenuItems() {
    LinkedList<MenuItem> items = new LinkedList<MenuItem>();
    // The third argument rises from 0 to 3 with each entry's place in the list. The trailing
    // strings stay empty except for the account tip below.
    items.add(new MenuItem(ORDER_KEY, resources.getString(R.string.menu_history_order), 0, "", "", ""));
    // getUserInfo is called twice. A null result falls through to the else branch, so an absent
    // user also gets the account tip.
    if (null != AccountManager.getUserInfo() && AccountManager.getUserInfo().isVerified()) {
      items.add(new MenuItem(ACCOUNT_KEY, resources.getString(R.string.menu_accout), 1, "", "", ""));
    }
    else {
      items.add(new MenuItem(ACCOUNT_KEY, resources.getString(R.string.menu_accout), 1, resources
              .getString(R.string.account_tip), "", ""));
    }
    items.add(new MenuItem(ADVISE_KEY, resources.getString(R.string.menu_feedback), 2, "", "", ""));
    
    items.add(new MenuItem(SETTINGS_KEY, resources.getString(R.string.menu_more), 3, "", "", ""));
    
    return items;
  }
  
  public boolean isValidKey(String key) {
    for (String s : MENU_KEYS) {
      if (s.equals(key))
        return true;
    }
    return false;
  }
  
  /**
   * key must be non-null, because equals is called on it. H5_KEY and any unknown key return -1, so
   * callers need to check for -1 before using the result as a drawable id.
   */
  public int getIconResource(String key) {
    if (key.equals(ORDER_KEY))
      return R.drawable.menu_icon_order;
    else if (key.equals(ACCOUNT_KEY))
      return R.drawable.menu_icon_account;
    else if (key.equals(MESSAGE_KEY))
      return R.drawable.menu_icon_news;
    else if (key.equals(ADVISE_KEY))
      return R.drawable.menu_icon_feedback;
    else if (key.equals(SETTINGS_KEY))
      return R.drawable.menu_icon_setup;
    else return -1;
  }
}
