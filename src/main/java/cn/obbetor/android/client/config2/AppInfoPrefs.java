/*
 * Reads and writes three text values in the private "appinfo_obbetor" preferences file through a
 * single editor created in the constructor. Each setter commits synchronously, and the getters
 * return an empty string when a value is absent.
 */
package cn.obbetor.android.client.config2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存储 appinfo_obbetor 中的分享与充值文案
 */
@SuppressLint("CommitPrefEdits")
public class AppInfoPrefs {

  private SharedPreferences prefs = null;

  /**
   * Reused for every write. commit() blocks until the value is written and returns a success flag,
   * which the setters discard.
   */
  private SharedPreferences.Editor editor = null;

  public AppInfoPrefs(Context context) {
    prefs = context.getSharedPreferences("appinfo_obbetor", Context.MODE_PRIVATE);
    editor = prefs.edit();
  }

  public String getMicBlogMessage() {
    return prefs.getString("MicBlogMessage", "");
  }

  public String getSmsBodyText() {
    return prefs.getString("SMSBodyText", "");
  }



  public void setSmsBodyText(String smsBodyText) {
    editor.putString("SMSBodyText", smsBodyText);
    editor.commit();
  }

  public void setMicBlogMessage(String micBlogMessage) {
    editor.putString("MicBlogMessage", micBlogMessage);
    editor.commit();
  }

  public void setRechargeText(String rechargeText) {
    editor.putString("RechargeText", rechargeText);
    editor.commit();
  }

}
