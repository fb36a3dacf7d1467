/*
 * Holds the code and message of a JSON reply, which Gson maps from the code and message keys,
 * together with the HTTP status. The first time success is asked for, it turns transport-level
 * failures into distinct codes. Both codes start at BAD_NETWORK, so a response the network layer
 * never fills in reads as a network failure. The create methods overwrite this instance in place
 * and return it.
 */
package cn.obbetor.android.client.netstate;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.net.IResponse;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class ApiResponse implements IResponse, ResponseCode, Serializable {

    @SerializedName("code")
    public int code = BAD_NETWORK;
    @SerializedName("message")
    public String message;
    /**
     * Not mapped by Gson; it keeps the negative BAD_NETWORK default until setStatusCode runs, and
     * check treats that as no HTTP status received.
     */
    public int statusCode = BAD_NETWORK;

    private final boolean needCheck;
    /**
     * Makes check run only once; after that, isSuccessful only compares code.
     */
    private boolean mHasChecked;//是否已经检查过

    public ApiResponse() {
        this.needCheck = false;
        this.mHasChecked = false;
    }

    @Override
    public void setHeader(Map<String, String> header) {
    }

    protected void onBadNetwork() {
        ToastUtil.showMessage(EDJApp.getInstance().getString(R.string.check_network));
    }

    protected void onBackCodeBadToken() {

    }

    protected void onBackCodeBadParams() {

    }

    protected void onBackCodeTimeError() {

    }
    protected void onCodeError() {

    }

    /**
     * Only remaps the BAD_NETWORK default. A status <= 0 keeps it, a 2xx status such as 200
     * becomes SERVER_ERROR, and any other status such as 404 becomes INVALID_STATUS; the message
     * is cleared in each case.
     */
    private void check() {
        if (code == SUCCESS) {
            return;
        }

        if (code == BAD_NETWORK) {
            if (statusCode <= 0) {//没有收到HTTP状态码
                message = "";
            } else if (isServerValid()) {
                code = SERVER_ERROR;
                message = "";
            } else {
                code = INVALID_STATUS;
                message = "";
            }
        }
    }

    private boolean isServerValid() {
        return statusCode >= 200 && statusCode <= 299;
    }

    /**
     * 创建一个无网络错误填充包
     */
    public ApiResponse createBadNetworkResponse() {
        code = BAD_NETWORK;
        message = "";
        return this;
    }

    /**
     * 创建一个未知错误填充包
     */
    public ApiResponse createUnknownErrorResponse() {
        code = UNKNOWN_ERROR;
        message = "createUnknownErrorResponse";
        return this;
    }

    /**
     * 创建一个错误的token填充包
     */
    public  ApiResponse createBadTokenResponse() {
        code = 1;
        message = "";
        return this;
    }


    @Override
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public void setErrorCode(int code) {
        this.code = code;
    }

    /**
     * On the first call it returns true for SUCCESS; otherwise it runs check and returns false.
     * Later calls compare code with SUCCESS.
     */
    public final boolean isSuccessful() {

        boolean successful = false;

        if (mHasChecked) {
            return code == SUCCESS;
        } else {
            this.mHasChecked = true;
            if (code == SUCCESS) {
                return true;
            }

            check();//检查其他错误
        }
        return successful;
    }

}
