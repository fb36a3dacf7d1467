package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Shows a QR code image, centred and scaled to fit.
 */
public class QrCodeView extends ImageView {

    public QrCodeView(Context context, Bitmap qrCode) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        setImageBitmap(qrCode);
    }
}
