/*
 * Pair of visibility flags, one for one-key and one for appointment entries, both set in the
 * constructor.
 */
package cn.obbetor.android.client.model.beans;

import java.io.Serializable;

public class FemaleVisiable implements Serializable {
    public boolean femaleOneKeyVisiable;
    public boolean femaleAppointmentVisiable;

    public FemaleVisiable(boolean femaleOneKeyVisiable, boolean femaleAppointmentVisiable) {
        this.femaleOneKeyVisiable = femaleOneKeyVisiable;
        this.femaleAppointmentVisiable = femaleAppointmentVisiable;
    }
}
