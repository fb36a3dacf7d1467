/*
 * Holds the IM config: a message-center switch and an optional nested chat config. Each accessor
 * tolerates a missing chatConfig by returning 0, false or null, so callers need no check on it,
 * though getSupportMessageTypes can still hand back null.
 */
package cn.obbetor.android.client.config.model;

import cn.obbetor.android.client.config2.AppConfigManager;
import cn.obbetor.android.client.types.ImageSource;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@AppConfigManager.ConfigClass(value = "im")
public class ImConfig implements Serializable {

    @SerializedName("msg_center_im_switch")
    public int msgCenterImSwitch;
    @SerializedName("chat_config")
    public ChatConfig chatConfig;


    public class ChatConfig implements Serializable {
        // 常用语开关 1:开 0:关
        @SerializedName("show_common_words")
        public int showCommonWords;
        // 司机常用回复文案上限
        @SerializedName("driver_common_words_limit")
        public int driverCommonWordsLimit;
        // 用户常用语文案上限
        @SerializedName("user_common_words_limit")
        public int userCommonWordsLimit;
        // 支持消息类型
        @SerializedName("support_message_type")
        @AppConfigManager.ConfigField
        public List<String> supportMessageType;
    }

    /**
     * True when chatConfig, its supported-type list, or that list's contents are absent; it tests
     * supportMessageType, not the word limits or showCommonWords.
     */
    public boolean isCommonWordsEmpty() {
        return chatConfig == null || chatConfig.supportMessageType == null || chatConfig.supportMessageType.size() == 0;
    }

    /**
     * 司机常用回复文案上限
     */
    public int getDriverCommonWordsLimit() {
        if (chatConfig == null) {
            return 0;
        }
        return chatConfig.driverCommonWordsLimit;
    }

    /**
     * 支持消息类型
     */
    public List<String> getSupportMessageTypes() {
        if (chatConfig != null) {
            return chatConfig.supportMessageType;
        }
        return null;
    }

    public int getUserCommonWordsLimit() {
        if (chatConfig == null) {
            return 0;
        }
        return chatConfig.userCommonWordsLimit;
    }

    public boolean isShowCommonWords() {
        if (chatConfig == null) {
            return false;
        }
        // Only 1 turns common words on; 0, a missing key or any other value gives false.
        return chatConfig.showCommonWords == 1 ? true : false;
    }

    /**
     * The switch is on only for exactly 1.
     */
    public boolean isMsgCenterImSwitchOn() {
        return msgCenterImSwitch == 1;
    }

    /**
     * 是否支持某种消息类型
     */
    public boolean supportsMessageType(ImageSource imageSource) {
        // Returns false before touching imageSource when the list is missing or empty; otherwise
        // imageSource must be non-null.
        if (chatConfig == null || chatConfig.supportMessageType == null || chatConfig.supportMessageType.size() == 0) {
            return false;
        }

        // Compares each listed type to imageSource.getValue() with case-sensitive equals and stops
        // at the first match.
        for (String type : chatConfig.supportMessageType) {
            if (type.equals(imageSource.getValue())) {
                return true;
            }
        }

        return false;
    }
}
