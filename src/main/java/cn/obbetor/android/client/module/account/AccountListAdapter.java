/*
 * Binds a list of ActionButton entries to the rows of an account list view, reusing inflated rows
 * through a ViewHolder kept in each row's tag. Each row shows an icon, a name and a tip. It then
 * shows either a plain value text or, for auto-pay entries, a switch. When the user flips that
 * switch, the change is posted on the global event bus as a key/value pair. setItems swaps the
 * backing list and asks the list to redraw.
 */
package cn.obbetor.android.client.module.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.module.account.data.ActionButton;
import cn.obbetor.android.client.module.account.data.KeyValueHolder;
import cn.obbetor.android.client.module.account.event.UserInfoEvent;
import cn.obbetor.android.client.util.ImageLoader2;
import cn.obbetor.android.client.util.ScreenUtil;

import java.util.List;

/**
 * 我的账户列表adapter
 */
public class AccountListAdapter extends BaseAdapter {
    /**
     * Held by reference and read by getCount through size, so it must not be null.
     */
    private List<ActionButton> items;
    private LayoutInflater inflater;
    /**
     * Kept so the switch listener can check the network before posting a change.
     */
    private Context context;


    AccountListAdapter(Context context, List<ActionButton> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row with no tag is inflated again, so the else branch only casts tags this
        // method set itself.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_myaccount_list, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tip = (TextView) convertView.findViewById(R.id.tv_tip);
            holder.value = (TextView) convertView.findViewById(R.id.tv_value);
            holder.toggle = (Switch) convertView.findViewById(R.id.sw_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Any exception thrown while binding is printed, and the row is returned only partly bound
        // instead of breaking the whole list.
        try {
            bindView(holder, (ActionButton) getItem(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private void bindView(ViewHolder holder, ActionButton item) {
        ImageLoader2.load(holder.icon, -1, item.icon);

        holder.name.setText(ScreenUtil.toDisplayText(item.name));
        holder.tip.setText(item.tip);

        if (item.isAutoPay()) {
            holder.toggle.setVisibility(View.VISIBLE);
            // The listener from the row's previous item is still attached at this point, so this
            // setChecked reaches it. The isPressed check in the listener makes that call return
            // without posting.
            holder.toggle.setChecked(item.isChecked());
            holder.toggle.setText(null);

            holder.value.setVisibility(View.GONE);

            // A new listener is set on every bind, so the posted backKey always belongs to the
            // item currently shown in this row.
            holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only changes that come from a touch go on; programmatic setChecked calls
                    // made while binding stop here.
                    if (!buttonView.isPressed()) {
                        return;
                    }
                    // With no network, the switch is flipped back to its previous state, a toast
                    // is shown, and nothing is posted.
                    if (!ScreenUtil.isNetworkAvailable(context)) {
                        ToastUtil.showMessage("保存失败，请检查网络后重试");
                        buttonView.setChecked(!isChecked);
                        return;
                    }
                    // Posts the entry's backKey with the new state; for example, switching on
                    // posts the pair (backKey, true).
                    AppConstants.GLOBAL_EVENT_BUS.post(new UserInfoEvent(new KeyValueHolder<>(item.backKey, isChecked)));
                }
            });

        } else {
            // Rows are recycled, so both branches must set the visibility of the switch and the
            // value text every time.
            holder.toggle.setVisibility(View.GONE);
            holder.value.setVisibility(View.VISIBLE);
            holder.value.setText(item.value);
        }
    }

    class ViewHolder {
        ImageView icon;
        TextView name;
        TextView tip;
        TextView value;
        Switch toggle;
    }

    /**
     * Replaces the list by reference and makes the list view call getView again for the visible
     * rows.
     */
    void setItems(List<ActionButton> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
