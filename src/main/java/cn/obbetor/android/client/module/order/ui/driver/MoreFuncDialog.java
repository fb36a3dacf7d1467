/*
 * Bottom dialog that shows service items in a four-column grid, with the base dialog's button row
 * hidden. The constructor inflates the grid layout into the base class's content stub once.
 * setItems then fills the grid and records the position and driver id of the first chat entry.
 * onReset clears those values whenever the dialog closes through dismissDialog.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import androidx.annotation.NonNull;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.art.android.eplus.callback.functional.Task;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.module.order.ui.current.view.OrderFlowFuncView;
import cn.obbetor.android.client.map.ServiceExtraItem;
import cn.obbetor.android.client.ui.view.OrderFlowAdapter;
import cn.obbetor.android.client.ui.widgets.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreFuncDialog extends OrderFlowDialog {

    private boolean inflated = false;

    private RecyclerView funcRecycler;
    private View contentView;
    private OrderFlowAdapter funcAdapter;

    private List<ServiceExtraItem> funcItems = new ArrayList<>();
    private Task dismissListener;

    private int selectedIndex;
    private String driverId;

    public MoreFuncDialog(@NonNull Context context){
        super(context);
        // Passed to the adapter along with the items; running it dismisses this dialog.
        dismissListener = () -> dismiss();
        setTitle("更多操作");
        setButtonVisibility(View.GONE);
        // Must run before setItems, which relies on the funcRecycler that initRecycler sets up.
        inflateContent();

        selectedIndex = 0;
        driverId = "";
    }

    private void inflateContent(){
        // A ViewStub can be inflated only once, so the flag guards repeat calls; if the stub is
        // missing, nothing is inflated and the grid stays unset.
        if (inflated){
            return;
        }
        if (contentStub != null) {
            contentStub.setLayoutResource(R.layout.dialog_more_func);
            contentView = contentStub.inflate();
            inflated = true;
        }

        if (contentView != null) {
            initRecycler(contentView);
        }
    }

    public Dialog setItems(List<ServiceExtraItem> items){
        // A null or empty list leaves the current items and recorded values unchanged.
        if (items == null || items.size() == 0){
            return this;
        }
        funcItems.clear();
        funcItems.addAll(items);

        // The adapter and its spacing decoration are created on the first call only; later calls
        // just pass the new items.
        if(funcAdapter == null){
            funcAdapter = new OrderFlowAdapter();
            funcAdapter.setItems(funcItems, dismissListener);
            funcRecycler.addItemDecoration(new GridSpacingItemDecoration(getContext(), 5, false));
            funcRecycler.setAdapter(funcAdapter);
        }else{
            funcAdapter.setItems(funcItems, dismissListener);
        }

        if (funcItems.size() == 0) {
            return this;
        }

        for (int i = 0; i < funcItems.size(); i++) {
            // Only the first chat entry counts. Its index is kept, and its extra is serialized
            // with Gson and parsed again as JSON to read driver_id, which becomes an empty string
            // if absent.
            if (OrderFlowFuncView.isChatEntry(funcItems.get(i))) {
                selectedIndex = i;
                if (funcItems.get(i).extra != null) {
                    try {
                        driverId = new JSONObject(AppConstants.GSON.toJson(funcItems.get(i).extra))
                                .optString("driver_id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }

        return this;
    }

    @Override
    public void onReset(){
        // Restores the defaults set in the constructor; dismissDialog calls this before the dialog
        // closes.
        selectedIndex = 0;
        driverId = "";
    }

    public void initRecycler(View rootView){
        funcRecycler = rootView.findViewById(R.id.id_rv_func);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        funcRecycler.setLayoutManager(layoutManager);
        funcRecycler.setHasFixedSize(true);
        funcRecycler.setNestedScrollingEnabled(false);
        funcRecycler.setItemAnimator(new DefaultItemAnimator());
    }
}
