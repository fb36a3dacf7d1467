/*
 * Feeds a ListView with one header row followed by one row per EcoinsTransaction. The header at
 * position 0 shows the account's ecoins total from AccountManager, plays a three-step scale
 * animation and opens an info page on tap. Every later position maps to transactions.get(position
 * - 1). The list is the caller's own object, so the caller changes it and then calls
 * notifyDataSetChanged.
 */
package cn.obbetor.android.client.module.ecoins;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.util.ScreenUtil;

import java.util.List;

public class EcoinsAdapter extends BaseAdapter {

    /**
     * Held by reference; the adapter never adds or removes items itself.
     */
    private List<EcoinsTransaction> transactions;

    private LayoutInflater inflater;

    /**
     * Container of the most recently inflated header; animateHeader does nothing until it is set.
     */
    private View headerView;

    private TextView whatIsView;

    private Context context;

    class TransactionViewHolder {

        TextView typeView;
        TextView dateView;
        TextView amountView;
    }

    public EcoinsAdapter(Context context, List<EcoinsTransaction> trans) {

        transactions = trans;
        inflater = LayoutInflater.from(context);
        this.context = context;

    }

    // one extra row for the header at position 0
    @Override
    public int getCount() {
        return transactions.size() + 1;
    }

    /**
     * Takes a list index, not an adapter position; getView passes position - 1 to skip the header.
     */
    @Override
    public Object getItem(int position) {
        return transactions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The header is inflated fresh each time, ignoring convertView, and carries no tag. That
        // missing tag is why the row branch also checks getTag() for null, so a recycled header is
        // never cast to a TransactionViewHolder.
        if (position == 0) {
            convertView = inflater.inflate(R.layout.item_ecoins_list_header,
                    null);

            headerView = convertView.findViewById(R.id.ll_ecoins);

            animateHeader();

            TextView ecoinsCount = convertView
                    .findViewById(R.id.ecoins_myecoins_count);

            // A zero balance is shown as the literal "0"; any other value goes through
            // ScreenUtil.formatNumber first.
            ecoinsCount
                    .setText(ScreenUtil.concat(AccountManager.getUserInfo().ecoins == 0L ? "0"
                            : ScreenUtil.formatNumber(AccountManager.getUserInfo().ecoins)));

            whatIsView = convertView.findViewById(R.id.whatisecoins);
            whatIsView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    EDJBaseWebViewActivity.start(context, UrlConfig
                            .getMallInfoUrl(), true, true);
                }
            });

        } else {
            TransactionViewHolder transactionViewHolder = null;

            if (convertView == null || convertView.getTag() == null) {
                transactionViewHolder = new TransactionViewHolder();
                convertView = inflater.inflate(R.layout.item_ecoins_list, null);
                transactionViewHolder.typeView = convertView
                        .findViewById(R.id.trans_type);
                transactionViewHolder.dateView = convertView
                        .findViewById(R.id.trans_date);
                transactionViewHolder.amountView = convertView
                        .findViewById(R.id.trans_account);
                convertView.setTag(transactionViewHolder);

            } else {
                transactionViewHolder = (TransactionViewHolder) convertView
                        .getTag();
            }

            // Binding failures are caught and printed, leaving the row with whatever text it
            // already had.
            try {
                bindItem(transactionViewHolder,
                        (EcoinsTransaction) getItem(position - 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return convertView;
    }

    /**
     * Chains three scale animations: each one's end listener starts the next, and the last makes
     * the header visible.
     */
    public void animateHeader() {
        if (headerView == null) {
            return;
        }
        Animation scale0to110Anim = AnimationUtils.loadAnimation(context,
                R.anim.scale0to110);
        final Animation scale110to97Anim = AnimationUtils.loadAnimation(context,
                R.anim.scale110to97);
        final Animation scale97to100Anim = AnimationUtils.loadAnimation(context,
                R.anim.scale97to100);
        scale0to110Anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(
                    Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                headerView.startAnimation(scale110to97Anim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        scale110to97Anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(
                    Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                headerView.startAnimation(scale97to100Anim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        scale97to100Anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(
                    Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                headerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        headerView.startAnimation(scale0to110Anim);
    }

    private void bindItem(TransactionViewHolder transactionViewHolder,
                          EcoinsTransaction transactionGsonBean) {
        transactionViewHolder.typeView
                .setText(transactionGsonBean.description);
        transactionViewHolder.dateView.setText(transactionGsonBean.createTime);
        setAmount(transactionViewHolder.amountView, transactionGsonBean);
    }

    /**
     * The sign is read from the decimal string. For -30 the string "-30" loses its first character
     * and "-" is added back with one colour, while 20 or 0 gets a "+" prefix and another colour. A
     * null bean leaves the view unchanged.
     */
    private void setAmount(TextView amountView, EcoinsTransaction bean) {
        if (bean != null) {
            if (String.valueOf(bean.money).startsWith("-")) {
                amountView
                        .setTextColor(0xFF339900);
                amountView.setText(ScreenUtil.concat(
                        "-",
                        String.valueOf(bean.money).substring(1)));
            } else {
                amountView
                        .setTextColor(0xFFFF6600);
                amountView.setText(ScreenUtil.concat(
                        "+",
                        String.valueOf(bean.money)));
            }
        }

    }
}
