/*
 * Modal dialog that lets the player pick Google Play or a third-party payment, or close it.
 * setupViews inflates the layout and registers the dialog as click listener on three views, and
 * onClick maps each view to one PaymentListener method after dismissing.
 */
package com.lanrato.riversdk.gm99.purchase.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.listener.PaymentListener;
import com.lanrato.riversdk.core.view.BaseDialog;

public class PaymentChoiceDialog extends BaseDialog implements View.OnClickListener {
    private Context context;
    private PaymentListener listener;

    private ImageView closeButton;
    private View googlePlayLayout;
    private View thirdPartyLayout;

    public PaymentChoiceDialog(Context context, PaymentListener listener) {
        super(context);
        // The context must be stored before setupViews runs, because setupViews uses this field
        // for resource lookup and inflation.
        this.context = context;
        this.listener = listener;
        setupViews();
        // Touching outside and the back key cannot close the dialog, so the user can leave it only
        // through one of the three views, each of which reports to the listener.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }


    @Override
    public void onClick(View view) {
        // Every branch dismisses first and then notifies; a null listener is allowed, and the
        // choice is then not reported.
        if (view.equals(closeButton)) {
            this.dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        } else if (view.equals(googlePlayLayout)) {
            this.dismiss();
            if (listener != null) {
                listener.onGooglePlayPayment();
            }
        } else if (view.equals(thirdPartyLayout)) {
            this.dismiss();
            if (listener != null) {
                listener.onThridPayment();
            }
        }

    }

    private void setupViews() {
        int layoutId = ResourceUtils.getLayoutId(context, "a1_sdk_dialog_payment");
        View dialogView = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(dialogView);

        // All three ids must exist in the layout, since setOnClickListener is called on each found
        // view without a null check.
        closeButton = (ImageView) dialogView.findViewById(ResourceUtils.getResourceId(context, "ivClose"));
        googlePlayLayout = dialogView.findViewById(ResourceUtils.getResourceId(context, "layout_google_play"));
        thirdPartyLayout = dialogView.findViewById(ResourceUtils.getResourceId(context, "layout_third_payment"));

        closeButton.setOnClickListener(this);
        googlePlayLayout.setOnClickListener(this);
        thirdPartyLayout.setOnClickListener(this);
    }
}
