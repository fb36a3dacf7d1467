package app.art.android.eplus.logging;

import android.text.TextUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 日志配置项
 **/

class LogConfigItem {
    /**
     * 标签
     */
    private String tag;

    /**
     * 包筛选
     */
    private String packagePrefix;
    /**
     * 等级
     */
    private LogLevel level = LogLevel.ERROR;
    /**
     * 是否开启
     */
    private boolean enabled = true;

    /**
     * 是否上传
     */
    private boolean uploadEnabled = false;

    /**
     * 文件地址
     */
    private String filePath;

    /**
     * 提供一个 xml 解析器和解析器来获取 xml 标签中的日志记录配置。
     *
     * @param parser        In progress xml 的 xml 解析器实例
     * @param tagOfThisFile XML 根标记的包属性
     * @throws IOException            如果发生一些 IO 错误
     * @throws XmlPullParserException 如果 XML 解析中出现错误
     */
    public LogConfigItem(XmlPullParser parser, String tagOfThisFile)
            throws IOException, XmlPullParserException {
        //读取logging条目上的属性
        int size = parser.getAttributeCount();
        for (int i = 0; i < size; i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            if ("range".equalsIgnoreCase(name)) {
                packagePrefix = value;
                if (!TextUtils.isEmpty(tagOfThisFile) && !TextUtils.isEmpty(packagePrefix)) {
                    if (".".equals(packagePrefix)) {
                        packagePrefix = tagOfThisFile;
                    } else if (packagePrefix.startsWith(".")) {
                        packagePrefix = tagOfThisFile + packagePrefix;
                    }
                }
            } else if ("max".equalsIgnoreCase(name)) {
                level = LogLevel.valueOf(value.toUpperCase());
            } else if ("enable".equalsIgnoreCase(name)) {
                enabled = Boolean.parseBoolean(value);
            } else if ("file".equalsIgnoreCase(name)) {
                filePath = value;
            } else if ("upload".equalsIgnoreCase(name)) {
                uploadEnabled = Boolean.parseBoolean(value.toLowerCase());
            }
        }
        tag = parser.nextText().trim();
    }

    /**
     * 参数中提供的包名是否与 {@link #packagePrefix} 匹配
     *
     * @param pkgName 需要验证的包名
     * @return {@link #packagePrefix} 是否与包名匹配
     */
    public boolean matchesPackage(String pkgName) {
        return pkgName.startsWith(packagePrefix);
    }

    /**
     * @return 日志记录的 {@link #level}
     */
    public LogLevel getLevel() {
        return level;
    }

    /**
     * @return 日志记录的 {@link #tag}
     */
    public String getTag() {
        return tag;
    }

    /**
     * @return 是否为 {@link #enabled}
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @return 是否为{@link #uploadEnabled}
     */
    public boolean isUploadEnabled() {
        return uploadEnabled;
    }

    /**
     * 为 {@link LogConfigItem} 类生成新的字符串表示形式。
     *
     * @return the string 描述 {@link LogConfigItem} 对象的值
     */
    @Override
    public String toString() {
        return "LogConfigItem{" +
                "tag='" + tag + '\'' +
                ", packagePrefix='" + packagePrefix + '\'' +
                ", level=" + level +
                ", enable=" + enabled +
                ", filePath='" + filePath + '\'' +
                '}';
    }

    /**
     * @return 日志记录的 {@link #filePath}
     */
    public String getFilePath() {
        return filePath;
    }
}
