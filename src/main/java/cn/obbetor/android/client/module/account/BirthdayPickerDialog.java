/*
 * Shows a bottom-anchored dialog, 250dp high, with a three-row scroll picker over a string array
 * passed in the arguments. When OK is tapped, it hands the chosen string to a callback.
 * newInstance stores the callback in a static field and the values in the argument bundle.
 * onCreateView configures the window, then bindViews wires the buttons and setupPicker builds the
 * adapter, which updates the selected field on scroll or tap. onDestroy clears the static
 * callback, so a dialog recreated after that only dismisses on OK.
 */
package cn.obbetor.android.client.module.account;

import androidx.annotation.Nullable;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.art.android.eplus.ui.util.DensityUtils;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ui.widgets.picker.adapter.PickerAdapter;
import cn.obbetor.android.client.ui.widgets.pickerscrolls.view.ScrollPickerView;

import java.util.Arrays;
import java.util.List;

public class BirthdayPickerDialog extends DialogFragment {

    public static final String ARG_VALUE_DATA = "value_data";
    /**
     * Static, so it is shared by every instance; a second call to newInstance replaces the
     * callback of any dialog already showing.
     */
    private static ValueCallback2<String> callback;
    private ScrollPickerView<String> picker;
    private TextView cancelButton, okButton;
    /**
     * Stays null when the argument array is null or empty, and OK then passes null to the
     * callback.
     */
    private String selected;


    public interface ValueCallback2<T> {
        void onPick(T value);
    }

    public static BirthdayPickerDialog newInstance(String[] values, ValueCallback2<String> callback) {
        BirthdayPickerDialog.callback = callback;

        BirthdayPickerDialog dialog = new BirthdayPickerDialog();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullSreenDialogTheme);

        // 禁止外部取消
        dialog.setCancelable(false);

        Bundle args = new Bundle();

        // The values travel in the argument bundle, so they survive fragment recreation, unlike
        // the static callback.
        args.putStringArray(ARG_VALUE_DATA, values);

        dialog.setArguments(args);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The dialog is created before onCreateView runs, so its window can already be configured
        // here. requestFeature has to be called before the dialog's content view is set.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        windowParams.windowAnimations = R.style.bottomSheet_animation;
        getDialog().getWindow().setAttributes(windowParams);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Inflated with a null parent, so the window size comes from the setLayout call in
        // onResume rather than from the root's layout params.
        View rootView = inflater.inflate(R.layout.dialog_birthday_picker, null);
        bindViews(rootView);
        setupPicker();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after the dialog is shown, which overrides the full-screen theme: full width, and
        // 250dp converted to pixels for the height.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(
                getActivity(), 250.0F));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference so the callback, and whatever it holds, is not kept after
        // this dialog is destroyed.
        callback = null;
    }

    public void bindViews(View rootView) {
        cancelButton = rootView.findViewById(R.id.id_tv_cancel);
        okButton = rootView.findViewById(R.id.id_tv_ok);
        picker = rootView.findViewById(R.id.id_spv_birthday);
        picker.setLayoutManager(new LinearLayoutManager(getActivity()));

        cancelButton.setOnClickListener(v -> dismiss());

        // If the user never tapped an item, selected holds the row settled in the middle: the
        // first value when the picker opens, or the row a scroll stopped on.
        okButton.setOnClickListener(v -> {
            // Null after onDestroy or when newInstance got null; in that case OK only dismisses
            // the dialog.
            if (callback != null) {
                callback.onPick(selected);
            }
            dismiss();
        });
    }

    public void setupPicker() {
        // With a null or empty array, the picker gets no adapter and stays empty.
        String[] data = getArguments().getStringArray(ARG_VALUE_DATA);
        if (data != null && data.length > 0) {
            // Arrays.asList wraps the array as a fixed-size list without copying it.
            List<String> dataList = Arrays.asList(data);
            selected = data[0];
            // Three rows are visible with the selection on the middle one (offset 1). The picked
            // value is read back from the tapped item's tag, or from the row a scroll settles on.
            PickerAdapter adapter = new PickerAdapter.Builder<String>(getContext())
                    .setData(dataList)
                    .setOffset(1).setVisibleItemCount(3)
                    .setDividerColor("#E5E5E5")
                    .setItemProvider(null)
                    .setItemSelectListener(item -> selected = item)
                    .setItemClickListener(item -> selected = (String) item.getTag())
                    .build();

            picker.setAdapter(adapter);
        }
    }
}
