/*
 * Wraps one private SharedPreferences file with typed getters and setters for the phone number,
 * verification code, city, the EULA agreement flag and arbitrary string or boolean keys. Every
 * setter writes through the single editor and calls commit(), which writes synchronously, so the
 * value is stored by the time the call returns. Getters read straight from the preferences. A
 * missing string reads back as "", and a missing boolean reads back as false or as the caller's
 * default.
 */
package cn.obbetor.android.client.config2;

import android.content.Context;
import android.content.SharedPreferences;

import cn.obbetor.android.client.AppConfig;

/*
 * 配置Preference 操作类
 */
public class AppPreferences {
  
  private SharedPreferences preferences;
  
  private SharedPreferences.Editor editor;
  
  /**
   * All values live in the private "obbetor" file; the single editor is reused by every setter.
   */
  public AppPreferences(Context context) {
    preferences = context.getSharedPreferences("obbetor", Context.MODE_PRIVATE);
    editor = preferences.edit();
  }
  
  public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
    if (preferences != null) {
      preferences.registerOnSharedPreferenceChangeListener(listener);
    }
  }
  
  public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
    if (preferences != null) {
      preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }
  }
  
  public String getPhone() {
    return preferences.getString("phone", "");
  }
  
  public String getVerifyCode() {
    return preferences.getString("verifyCode", "");
  }

  public boolean getFlag() {
    return preferences.getBoolean(AppConfig.KEY_AGREE_EULA, false);
  }
  
  public void setPhone(String phone) {
    editor.putString("phone", phone);
    editor.commit();
  }
  
  public void setVerifyCode(String verifyCode) {
    editor.putString("verifyCode", verifyCode);
    editor.commit();
  }
  
  /**
   * Removes every key in the file in one commit. This includes the EULA flag and any keys written
   * through putString or putBoolean.
   */
  public void clear() {
    editor.clear();
    editor.commit();
  }
  
  public String getCity() {
    return preferences.getString("城市", "");
  }
  
  public void setCity(String string) {
    editor.putString("城市", string).commit();
  }
  
  public void setFlag(boolean b) {
    editor.putBoolean(AppConfig.KEY_AGREE_EULA, b).commit();
  }
  
  public void putBoolean(String flag, boolean isOpenTTS) {
    editor.putBoolean(flag, isOpenTTS);
    editor.commit();
  }
  
  public void putString(String key, String value) {
    editor.putString(key, value);
    editor.commit();
  }

  public String getString(String key) {
    return preferences.getString(key, "");
  }
  
  /**
   * The result is a boxed Boolean but is never null, because a default is always passed to the
   * primitive getter.
   */
  public Boolean getBoolean(String key, boolean defaultVal) {
	    return preferences.getBoolean(key, defaultVal);
	  }

}
