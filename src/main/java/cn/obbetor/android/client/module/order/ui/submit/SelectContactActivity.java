/*
 * Lets the user choose the contact phone number for an order. A caller starts it with start or
 * startWithPhone, which keep the result callback in a static field. The user can tap one of the
 * used contacts that loadContacts fetches into a grid, pick one from the address book, or type a
 * number and press confirm. Each path sets the name and phone fields, checks the phone with
 * validatePhone, and then submitSelection sends a new ContactInfo to the callback and finishes.
 * The title back button may send null instead, and onDestroy clears the callback.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import app.art.android.eplus.callback.functional.Consumer1;
import app.art.android.eplus.ui.util.DensityUtils;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adtrack.AnalyticsEvent;
import cn.obbetor.android.client.adtrack.EventUploader;
import cn.obbetor.android.client.adtrack.ViewAction;
import cn.obbetor.android.client.logging.EdjLogger;
import cn.obbetor.android.client.api.ServiceRequests;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.config.AppConstants;
import cn.obbetor.android.client.config2.AccountManager;
import cn.obbetor.android.client.module.order.data.ContactInfo;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.CanClearEditText;
import cn.obbetor.android.client.util.ContactPicker;
import cn.obbetor.android.client.util.ScreenUtil;

import com.android.volley.VolleyError;
import com.anthonycr.grant.PermissionsCallback;

import java.util.List;


@ViewMapping(R.layout.activity_select_contact)
public class SelectContactActivity extends BaseActivity implements CanClearEditText.EditListener {
    /**
     * Set to true in APP_CONFIG_PREFS as soon as the contacts permission is granted, whether or
     * not a contact is then picked.
     */
    public static final String CONTACT_AGREE_KEY = "contact_agree";
    @ViewMapping(R.id.gv_contacts)
    private GridView mContactContainer;
    @ViewMapping(R.id.edt_phone)
    private CanClearEditText phoneEdit;
    @ViewMapping(R.id.btn_sure)
    private TextView sureButton;
    @ViewMapping(R.id.id_tv_current_contact)
    private TextView currentContactText;
    /**
     * Static so that start can set it before the activity exists. Every launch replaces it, and
     * onDestroy sets it to null.
     */
    private static Consumer1<ContactInfo> mCallback;
    /**
     * When true, the title back button sends null to the callback before finishing. The system
     * back key does not use it.
     */
    private static boolean cancel;
    /**
     * Holds the pending request so a later loadContacts call cancels it before starting a new one.
     */
    private ApiRequest loadTask;

    /**
     * name and phone are the values submitted. name is cleared on every edit of the phone field,
     * so a typed number goes out without a stale name.
     */
    private String name;
    private String phone;
    private ContactAdapter contactAdapter;
    /**
     * Read from the "phone_number" extra. It is null when the screen was opened through start, and
     * then the current-contact label is hidden.
     */
    private String phoneNumber;

    /**
     * Fetches the used contacts from the server. A success builds a new adapter for the grid, and
     * a failure only shows a toast.
     */
    private void loadContacts() {
        if (loadTask != null) {
            loadTask.cancel();
        }
        loadTask = ServiceRequests.getUsedContacts(new ResponseCallback<List<ContactInfo>>() {
            @Override
            public void onSuccess(ApiRequest request, List<ContactInfo> data) {
                // Until this runs, contactAdapter is null and the grid has no adapter, so no item
                // clicks can happen yet.
                contactAdapter = new ContactAdapter(data);
                mContactContainer.setAdapter(contactAdapter);
            }

            @Override
            public void onError(ApiRequest request, VolleyError error) {
                ToastUtil.showMessage("获取数据失败");
            }
        });
    }

    /**
     * Builds the result from the current name and phone fields. The screen finishes even when no
     * callback is set, and the two debug values record which case happened.
     */
    private void submitSelection() {

        ContactInfo contactInfo = new ContactInfo();
        contactInfo.name = name;
        contactInfo.phone = phone;
        if (mCallback != null) {
            EdjLogger.debug("select__", "1");
            mCallback.accept(contactInfo);
        } else {
            EdjLogger.debug("select__", "2");
        }
        finish();

    }

    public void readIntentExtras() {
        phoneNumber = getIntent().getStringExtra("phone_number");
    }

    String[] permissions = new String[]{"android.permission.READ_CONTACTS"};

    /**
     * When the permission is granted, this opens the address book picker. A picked contact only
     * fills the input and the fields; nothing is submitted until the user confirms. A denial does
     * nothing.
     */
    public void requestContactPermission() {
        requestPermissions(permissions, 0, new PermissionsCallback() {
            @Override
            public void onGranted(int requestCode) {
                ContactPicker.pickContact(SelectContactActivity.this, new Consumer1<ContactInfo>() {
                    @Override
                    public void accept(ContactInfo contactInfo) {
                        if (contactInfo != null) {
                            phone = contactInfo.phone;
                            phoneEdit.setInputText(contactInfo.phone);
                            // name is assigned after setInputText. If that text change reaches the
                            // watcher that clears name, the picked name still survives.
                            name = contactInfo.name;
                        }
                    }
                });
                AppConstants.APP_CONFIG_PREFS.edit().putBoolean(CONTACT_AGREE_KEY, true).apply();
            }

            @Override
            public void onDenied(int requestCode, String permission) {
            }
        });
    }

    @Override
    public void onContactClick() {
        EventUploader.logEvent(AnalyticsEvent.Contact.getCode(), ViewAction.Click.getValue());
        requestContactPermission();
    }

    /**
     * The analytics event is logged after the super call. Unlike the title button, this path never
     * calls the callback, whatever cancel holds.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        EventUploader.logEvent(AnalyticsEvent.SelectContactBack.getCode(), ViewAction.Click.getValue());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(ViewMapUtil.map(this));

        setTitleText("更换联系人");
        setLeftButtonIcon(R.drawable.btn_title_back);
        readIntentExtras();
        if (TextUtils.isEmpty(phoneNumber)) {
            currentContactText.setVisibility(View.GONE);
        } else {
            currentContactText.setVisibility(View.VISIBLE);
            currentContactText.setText("当前联系人：" + phoneNumber);
        }

        phoneEdit.setListener(this);
        phoneEdit.setRightIcon(R.drawable.bar_icon_daijiao);
        phoneEdit.setInputHint("通讯录");
        phoneEdit.setup();
        phoneEdit.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit, including clearing the field, resets name. For example, picking a
                // contact and then changing one digit submits the new number with an empty name.
                name = "";
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        mContactContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int pos, long id) {
                // Drops rapid repeated taps, so one selection cannot submit twice.
                if (ScreenUtil.isFastClick()) {
                    return;
                }
                EventUploader.logEvent(AnalyticsEvent.ContactIemClick.getCode(), ViewAction.Open.getValue());

                ContactInfo contactInfo = (ContactInfo) contactAdapter.getItem(pos);
                name = contactInfo.name;
                phone = contactInfo.phone;
                // A stored contact with an invalid phone shows the second toast message and is not
                // submitted, but name and phone keep the tapped values.
                if (!SelectContactActivity.this.validatePhone(false)) {
                    return;
                }
                SelectContactActivity.this.submitSelection();

            }

        });

        // Replaces the clear button's click handling so the clear is also logged. Emptying the
        // text also clears name through the watcher.
        phoneEdit.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEdit.getEditText().setText("");
                EventUploader.logEvent(AnalyticsEvent.ClearPhone.getCode(), ViewAction.Click.getValue());
            }
        });


        phoneEdit.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUploader.logEvent(AnalyticsEvent.InputContact.getCode(), ViewAction.Click.getValue());
            }
        });

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ScreenUtil.isFastClick()) {
                    return;
                }
                // The phone is taken from the input on confirm, while name keeps whatever the last
                // address book pick set, unless the text changed after that pick.
                phone = phoneEdit.getInputText();

                if (!SelectContactActivity.this.validatePhone(true)) {
                    return;
                }
                SelectContactActivity.this.submitSelection();

            }
        });

        loadContacts();

    }


    /**
     * Shows each used contact as one 32dp-high grid cell. A cell is reused when the grid passes
     * back convertView.
     */
    class ContactAdapter extends BaseAdapter {
        private List<ContactInfo> data;

        ContactAdapter(List<ContactInfo> data) {
            this.data = data;
        }


        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated from the application context with no parent, so the cell gets explicit
                // layout params of full width and 32dp height.
                convertView = LayoutInflater.from(EDJApp.getInstance()).inflate(R.layout.item_contact, null);
                int height = DensityUtils.dpToPx(EDJApp.getInstance(), 32.0F);
                AbsListView.LayoutParams param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                convertView.setLayoutParams(param);
            }
            String name = data.get(position).name;
            // The label falls back to the phone when the name is empty.
            name = TextUtils.isEmpty(name) ? data.get(position).phone : name;
            String userPhone = null;
            if (AccountManager.getUserInfo() != null) {
                // The user's phone is compared with the label, not with the entry's phone, so it
                // matches only when the label is that number. An example is an entry with no name
                // whose phone is the user's own.
                userPhone = AccountManager.getUserInfo().phone;
            }
            // the current user's own entry is shown as "自己"
            name = !TextUtils.isEmpty(name) && name.equals(userPhone) ? "自己" : name;
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(name);
            return convertView;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The callback has already been called in submitSelection before finish, so clearing it
        // here only drops the reference.
        mCallback = null;
    }

    @Override
    public void onClearClick() {
    }

    @Override
    protected void onBackButtonClick() {
        EventUploader.logEvent(AnalyticsEvent.SelectContactFinish.getCode(), ViewAction.Click.getValue());

        // null reaches the callback only when the caller asked for it through cancelCallback.
        if (mCallback != null && cancel) {
            mCallback.accept(null);
        }

        finish();
    }

    /**
     * The flag only chooses the toast text: true for a typed number, false for a tapped list
     * entry.
     */
    private boolean validatePhone(boolean showContactTitle) {
        if (!app.art.android.eplus.util.common.PhoneValidator.isValidPhone(phone)) {
            ToastUtil.showMessage(showContactTitle ? "请输入正确的手机号码" : "请使用正确的手机号码");
            return false;
        }
        return true;
    }

    /**
     * Stores the callback and flag in the statics before launching from the app's top activity. A
     * screen that is already open then reports to the newer callback.
     */
    public static void start(boolean cancelCallback, Consumer1<ContactInfo> callback) {
        mCallback = callback;
        cancel = cancelCallback;
        Intent intent = new Intent(EDJApp.getInstance().getTopActivity(), SelectContactActivity.class);
        EDJApp.getInstance().getTopActivity().startActivity(intent);
        EventUploader.logEvent(AnalyticsEvent.SelectContact.getCode(), ViewAction.Visit.getValue());
    }

    /**
     * The same as start, but it also passes the number to show as the current contact.
     */
    public static void startWithPhone(boolean cancelCallback, String phoneNumber, Consumer1<ContactInfo> callback) {
        mCallback = callback;
        cancel = cancelCallback;
        Intent intent = new Intent(EDJApp.getInstance().getTopActivity(), SelectContactActivity.class);
        intent.putExtra("phone_number", phoneNumber);
        EDJApp.getInstance().getTopActivity().startActivity(intent);
        EventUploader.logEvent(AnalyticsEvent.SelectContact.getCode(), ViewAction.Visit.getValue());
    }
}
