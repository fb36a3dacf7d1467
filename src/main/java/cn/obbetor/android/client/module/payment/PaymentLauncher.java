package cn.obbetor.android.client.module.payment;

import android.content.Context;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.payment.model.FileEntry;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Opens the WeChat mini program that takes the payment: the entry's id is the program, its path
 * the page.
 */
public class PaymentLauncher {

    public static void launch(Context context, FileEntry entry) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, context.getString(R.string.wx_appid));
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = entry.id;
        req.path = entry.path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }
}
