/*
 * Holds a numeric code and a text detail, filled by Gson from the JSON keys code and detail; an
 * absent code stays 0.
 */
package cn.obbetor.android.client.config.model;

import com.google.gson.annotations.SerializedName;

public class ApiError {
  @SerializedName("code")
  public int code;
  @SerializedName("detail")
  public String detail;

  public ApiError() {
  }

  public ApiError(String detail) {
    this.detail = detail;
  }

  public ApiError(int code, String detail) {
    this.code = code;
    this.detail = detail;
  }
}
