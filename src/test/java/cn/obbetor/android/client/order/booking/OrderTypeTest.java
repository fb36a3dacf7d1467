package cn.obbetor.android.client.order.booking;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.obbetor.android.client.module.order.data.SubmitOrderConfig.SubmitOrderConfigItem;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * The booking channel codes: each type is named by one code of its own, a code the app does not
 * know (or none) names no type, and the order forms tell their kind from the code and the source.
 */
public class OrderTypeTest {

    @Test
    public void eachTypeIsFoundByItsOwnCodeAndNoOther() {
        Set<String> codes = new HashSet<>();
        for (OrderType type : OrderType.values()) {
            assertTrue("code used twice: " + type.getCode(), codes.add(type.getCode()));
            assertSame(type, OrderType.fromCode(type.getCode()));
        }
        assertNull(OrderType.fromCode(null));
        assertNull(OrderType.fromCode("01099"));
    }

    @Test
    public void anOrderFormTellsItsKindFromTheTypeCodeAndTheSource() {
        SubmitOrderConfigItem form = new SubmitOrderConfigItem();
        form.bookingType = OrderType.OneKey.getCode();
        form.source = "0";
        assertTrue(form.isHomeItem());
        assertFalse(form.isAppointmentOrder());

        form.bookingType = OrderType.Appointment.getCode();
        assertTrue(form.isAppointment());
        form.source = "60";
        assertFalse(form.isAppointment());
        assertTrue(form.isLongDistance());
        form.source = "170";
        assertTrue(form.isFemaleAppointment());
        assertTrue(form.isAppointmentOrder());
    }
}
