/*
 * Builds the layout description for the order-submit page in code: a UiView with two ordered lists
 * of ViewItem entries, each tagged with a type string, a level, a width scale and sometimes a sort
 * value. createUiView turns a page id into a RouteType and builds a view only for HomeCommonOrder.
 * Each create method returns a fresh item, so callers can change one without affecting another.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.text.TextUtils;

import cn.obbetor.android.client.route.RouteType;
import cn.obbetor.android.client.model.beans.homeViews.UiView;
import cn.obbetor.android.client.model.beans.homeViews.ViewItem;

import java.util.ArrayList;

public class SubmitViewFactory {

    public static UiView createUiView(String pageId) {

        // An empty or null page id returns null before any parsing. Any route other than
        // HomeCommonOrder also returns null, so callers must handle null.
        if (TextUtils.isEmpty(pageId)) {
            return null;
        }

        int id = RouteType.parsePageId(pageId);

        UiView uiView = null;
        switch (RouteType.fromCode(id)){
            case HomeCommonOrder:
                uiView = buildSubmitView();
                break;
            default:
                break;
        }
        return uiView;
    }

    /**
     * submit holds the start and end places. sureSubmit holds, in order, the price estimate,
     * contacts, payment and the submit button.
     */
    private static UiView buildSubmitView() {
        UiView view = new UiView();
        view.submit = new ArrayList<>();
        view.sureSubmit = new ArrayList<>();

        //第一个submit
        view.submit.add(createStartPlaceItem());
        view.submit.add(createEndPlaceItem());

        //第二个sub submit
        view.sureSubmit.add(createEstimatePriceItem());
        view.sureSubmit.add(createSelectContactsItem());
        view.sureSubmit.add(createPaymentItem());
        view.sureSubmit.add(createSubmitButtonItem());

        return view;
    }


    private static ViewItem createSelectContactsItem() {
        ViewItem item = new ViewItem();
        item.type = "select_contacts";
        item.level = 2;
        item.sort = 1;
        // Contacts and payment both use level 2 and width 50 and differ only by sort 1 and 2.
        // Every other item uses width 100.
        item.widthScaling = 50;
        return item;
    }

    private static ViewItem createEndPlaceItem() {
        ViewItem item = new ViewItem();
        item.type = "end_place";
        item.level = 2;
        item.widthScaling = 100;
        return item;
    }

    private static ViewItem createEstimatePriceItem() {
        ViewItem item = new ViewItem();
        item.type = "estimate_price";
        item.level = 1;
        item.widthScaling = 100;
        return item;
    }

    /**
     * Puts the appointment time first at level 1, then moves the start place to level 2 and the
     * end place to level 3. Changing these items is harmless because each create call makes a new
     * one, and the sureSubmit list stays empty.
     */
    private UiView buildAlternateView() {
        UiView view = new UiView();
        view.submit = new ArrayList<>();
        view.sureSubmit = new ArrayList<>();
        //add appointment time
        view.submit.add(createAppointmentTimeItem());
        ViewItem startItem = createStartPlaceItem();
        startItem.level = 2;
        view.submit.add(startItem);

        ViewItem endItem = createEndPlaceItem();
        endItem.level = 3;
        view.submit.add(endItem);
        return view;
    }



    private static ViewItem createPaymentItem() {
        ViewItem item = new ViewItem();
        item.type = "payment";
        item.level = 2;
        item.sort = 2;
        item.widthScaling = 50;
        return item;
    }

    private static ViewItem createStartPlaceItem() {
        ViewItem item = new ViewItem();
        item.type = "start_place";
        item.level = 1;
        item.widthScaling = 100;
        return item;
    }

    private static ViewItem createSubmitButtonItem() {
        ViewItem item = new ViewItem();
        item.type = "btn_submit";
        item.level = 3;
        item.widthScaling = 100;
        return item;
    }



    private static ViewItem createAppointmentTimeItem() {
        ViewItem item = new ViewItem();
        item.type = "appointment_time";
        item.level = 1;
        item.widthScaling = 100;
        return item;
    }
}
