/*
 * Opens WeChat's invoice authorization page for the given URL through the WeChat Open SDK. If that
 * is not possible, it shows a short toast instead.
 */
package cn.obbetor.android.client.module.account;

import android.widget.Toast;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;

import com.tencent.mm.opensdk.modelbiz.WXInvoiceAuthInsert;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxInvoiceHelper {
    public static void openInvoiceAuth(String url) {
        // Uses the application instance as the context and the app id stored in the wx_appid
        // string resource.
        IWXAPI api = WXAPIFactory.createWXAPI(EDJApp.getInstance(),
                EDJApp.getInstance().getResources().getString(R.string.wx_appid));

        // The request is sent only when WeChat is installed and its supported API level is at
        // least this threshold. Otherwise the wx_need_install toast is shown.
        if (api.isWXAppInstalled() && api.getWXAppSupportAPI() >= 0x22000001) {
            WXInvoiceAuthInsert.Req req = new WXInvoiceAuthInsert.Req();
            req.url = url;
            api.sendReq(req);
        } else {
            Toast.makeText(EDJApp.getInstance(),
                    EDJApp.getInstance().getString(R.string.wx_need_install), Toast.LENGTH_SHORT).show();
        }
    }
}
