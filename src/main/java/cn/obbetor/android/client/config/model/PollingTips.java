/*
 * Config entry with a title and one content string, converted into a LoopContent for display.
 */
package cn.obbetor.android.client.config.model;

import cn.obbetor.android.client.config2.AppConfigManager;
import cn.obbetor.android.client.model.beans.LoopContent;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@AppConfigManager.ConfigClass("polling_tips")
public class PollingTips {

    @SerializedName("title")
    public String title;

    @SerializedName("content")
    public String content;

    public LoopContent toLoopContent() {

        LoopContent loopContent = new LoopContent();
        loopContent.title = title;
        loopContent.recycle = 0;

        // The local list shadows the content field, so this.content names the string; it is added
        // twice, giving a two-entry list.
        ArrayList<String> content = new ArrayList<String>();
        content.add(this.content);
        content.add(this.content);
        loopContent.content = content;

        return loopContent;
    }

}
