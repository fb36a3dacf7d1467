package cn.obbetor.android.client.module.safecenter.model;

/**
 * One title and content pair of a VoiceInfo, shown by the recording protocol dialog.
 */
public class ContentInfo {

    public String title;
    public String content;
}
