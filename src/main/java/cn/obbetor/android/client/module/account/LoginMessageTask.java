/*
 * Runnable that holds a login activity and a message, and passes the message to completeLogin when
 * it is run.
 */
package cn.obbetor.android.client.module.account;

class LoginMessageTask implements Runnable {

    final LoginActivity activity;
    final String message;

    LoginMessageTask(LoginActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }


    @Override
    public void run() {
        activity.completeLogin(message);
    }
}
