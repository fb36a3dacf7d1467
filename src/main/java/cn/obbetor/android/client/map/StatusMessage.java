/*
 * Plain pair of an integer code and a message string, both public fields.
 */
package cn.obbetor.android.client.map;

public class StatusMessage {

    public int code;

    public String message;
}
