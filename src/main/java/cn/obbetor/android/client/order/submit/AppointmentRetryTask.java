/*
 * Repeats an appointment submit with the manager, request and callback held by its owning
 * AppointmentCallback.
 */
package cn.obbetor.android.client.order.submit;

class AppointmentRetryTask implements Runnable {

    private final AppointmentCallback owner;

    AppointmentRetryTask(AppointmentCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.manager.submitAppointment(owner.model, owner.callback);
    }
}
