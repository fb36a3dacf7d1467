package cn.obbetor.android.client.module.order.ui.submit;

import android.app.Dialog;

import app.art.android.eplus.callback.functional.Consumer1;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.ui.widgets.ButtonDialog;
import cn.obbetor.android.client.util.DialogUtils;

/**
 * Notice shown when the server asks the user to confirm an order before it is sent. The content
 * is the start address over the right-hand info: the end address for type 1, the contact for
 * type 2. The left button goes on with the order; the right button reports true for type 1 (the
 * address is to be changed) and false for type 2 (the contact is to be changed).
 */
public class SubmitNoticeDialog {

    public static void show(String title, String subTitle, String rightInfo, final int type,
                            final Consumer1<Boolean> left, final Consumer1<Boolean> right) {
        DialogUtils.showTwoButtonDialog(EDJApp.getInstance().getTopActivity(), title,
                subTitle + "\n" + rightInfo, "继续下单", type == 1 ? "修改地址" : "修改联系人",
                new ButtonDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick(Dialog dialog, ButtonDialog.ButtonType buttonType) {
                        if (buttonType == ButtonDialog.ButtonType.LEFT) {
                            left.accept(true);
                        } else {
                            right.accept(type == 1);
                        }
                        dialog.dismiss();
                    }
                });
    }
}
