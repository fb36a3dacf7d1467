/*
 * Backs the safety-center ListView: setItems replaces the rows, and getView binds each SafeItem to
 * an item_safe row with a round icon, title, description and a tappable status label. For the item
 * keyed location_protect, the status shows whether ACCESS_FINE_LOCATION is granted; for the others
 * it follows the item's own status and statusText. Tapping the status opens the item's url through
 * DRIVER_SERVICE, except that the location item first goes through openUrlRequiringPermission,
 * which requests the permission from the top activity when it is missing.
 */
package cn.obbetor.android.client.module.safecenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.module.safecenter.model.SafeItem;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import java.util.ArrayList;
import java.util.List;

public class SafeCenterAdapter extends BaseAdapter {

    private Context context;
    /**
     * Permission set passed to the runtime request in openUrlRequiringPermission.
     */
    private String[] permissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION };
    /**
     * Item key that switches a row, and its status tap, to permission-based handling.
     */
    public static final String KEY_LOCATION_PROTECT = "location_protect";

    static class ViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView descView;
        TextView statusView;
    }

    public SafeCenterAdapter(Context context) {
        this.context = context;
    }

    /**
     * Owned list that setItems refills; getView and the click handler index into it by position.
     */
    private ArrayList<SafeItem> items = new ArrayList<>();

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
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
    public View getView(int positon, View convertView, ViewGroup parent) {
        // Every item is expected to have a non-null key, since key.equals is called on it below.
        SafeItem item = items.get(positon);
        ViewHolder holder = null;
        // Inflated rows keep their ViewHolder in the view tag, so recycled rows skip the
        // findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_safe, parent, false);
            holder.iconView = (ImageView) convertView.findViewById(R.id.img);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (!TextUtils.isEmpty(item.icon)) {
            // Glide loads through the application context with a circle crop, showing
            // ad_default_bg while loading and on failure.
            com.bumptech.glide.Glide.with(BaseApplication.getGlobalContext()).load(item.icon).transform(new CircleCrop()).placeholder(R.drawable.ad_default_bg).error(R.drawable.ad_default_bg).into(holder.iconView);
        } else {
            // Clearing cancels any load still pending for a recycled row, so an earlier item's
            // icon cannot land on this row.
            com.bumptech.glide.Glide.with(BaseApplication.getGlobalContext()).clear(holder.iconView);
            holder.iconView.setImageDrawable(null);
            holder.iconView.setBackgroundResource(R.drawable.ad_default_bg);
        }

        // Empty title or content clears the text the recycled row showed before.
        if (!TextUtils.isEmpty(item.title)) {
            holder.titleView.setText(item.title);
        } else {
            holder.titleView.setText("");
        }

        if (!TextUtils.isEmpty(item.content)) {
            holder.descView.setText(item.content);
        } else {
            holder.descView.setText("");
        }
        if (item.key.equals(KEY_LOCATION_PROTECT)) {
            // Below Android 6.0, permissions are granted at install time, so the location row
            // always shows as authorized.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                holder.statusView.setTextColor(context.getResources().getColor(
                        R.color.color_19191A));
                holder.statusView.setText("已授权");
            } else {
                boolean isGrantedPermission = false;
                if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    isGrantedPermission = true;
                }

                if (isGrantedPermission) {
                    holder.statusView.setTextColor(context.getResources().getColor(
                            R.color.color_19191A));
                    holder.statusView.setText("已授权");
                } else {
                    holder.statusView.setTextColor(context.getResources().getColor(
                            R.color.color_44A7EF));
                    holder.statusView.setText("去授权");
                }
            }
        } else {
            // Status "1" gets the dark color; any other value, including null, gets the blue one.
            if (!TextUtils.isEmpty(item.status) && "1".equals(item.status)) {
                holder.statusView.setTextColor(context.getResources().getColor(
                        R.color.color_19191A));
            } else {
                holder.statusView.setTextColor(context.getResources().getColor(
                        R.color.color_44A7EF));
            }
            if (!TextUtils.isEmpty(item.statusText)) {
                holder.statusView.setText(item.statusText);
            } else {
                holder.statusView.setText("");
            }
        }

        // The position is stored on the view rather than captured, so the handler reads the row's
        // current item even after recycling; each bind installs a fresh listener that replaces the
        // old one.
        holder.statusView.setTag(positon);
        holder.statusView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                SafeItem item = items.get(position);
                if (item.key.equals(KEY_LOCATION_PROTECT)) {
                    openUrlRequiringPermission(item.url);
                } else {
                    AppConstants.DRIVER_SERVICE.openWebLink(context, item.url);
                }
            }
        });

        return convertView;
    }

    /**
     * Copies newItems into the adapter's own list; callers must call notifyDataSetChanged
     * afterwards, as SafeCenterDialog does.
     */
    public void setItems(List<SafeItem> newItems) {
        if (items != null) {
            items.clear();
        }
        items.addAll(newItems);
    }

    private void openUrlRequiringPermission(String url) {
        // There is no runtime check below Android 6.0, so the link opens straight away.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            AppConstants.DRIVER_SERVICE.openWebLink(context, url);
            return;
        }
        // The permission request needs an Activity, so the current top activity is used; without
        // one, the tap does nothing.
        Activity topActivity = EDJApp.getInstance().getTopActivity();
        if (topActivity == null) {
            return;
        }
        boolean isGrantedPermission = false;
        if (androidx.core.content.ContextCompat.checkSelfPermission(topActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            isGrantedPermission = true;
        }
        if (isGrantedPermission) {
            AppConstants.DRIVER_SERVICE.openWebLink(context, url);
        } else {
            // Uses request code 0; in this method the link is opened only when the permission was
            // already granted before the tap.
            com.anthonycr.grant.PermissionsHelper.requestPermissions(topActivity, permissions, 0, new com.anthonycr.grant.PermissionsCallback() {
                @Override
                public void onGranted(int i) {

                }

                @Override
                public void onDenied(int i, String s) {

                }
            });
        }
    }
}
