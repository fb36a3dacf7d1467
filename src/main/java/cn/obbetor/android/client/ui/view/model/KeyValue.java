/*
 * Serializable holder pairing an integer position with a text string.
 */
package cn.obbetor.android.client.ui.view.model;

import java.io.Serializable;

public class KeyValue implements Serializable {
    public int position;
    public String text;
}
