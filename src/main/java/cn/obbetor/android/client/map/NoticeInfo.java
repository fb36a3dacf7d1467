/*
 * Plain notice with a status code, title, description, subtitle and link; Gson maps these fields
 * by their own names.
 */
package cn.obbetor.android.client.map;

public class NoticeInfo {
    public int status;
    public String title;
    public String description;
    public String subtitle;
    public String link;
}
