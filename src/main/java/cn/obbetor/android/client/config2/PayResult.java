/*
 * Reads the status and memo from a payment result string made of "key={value};" pairs.
 */
package cn.obbetor.android.client.config2;

public class PayResult {
    private String rawResult;

    public PayResult(String result) {
        rawResult = result;
    }

    /**
     * Status "9000" returns a fixed success message; any other status returns the memo text.
     */
    public String getResultMessage() {
        String status = getResultStatus();
        if ("9000".equals(status)) {
            return "操作成功";
        }
        String message = rawResult.replace("{", "").replace("}", "");
        return getValue(message, "memo=", ";result=");
    }

    public String getResultStatus() {
        String message = rawResult.replace("{", "").replace("}", "");
        return getValue(message, "resultStatus=", ";memo=");
    }

    /**
     * Braces are removed first: "resultStatus={9000};memo={};" becomes "resultStatus=9000;memo=;",
     * which yields "9000". If substring throws, the whole brace-free string is returned.
     */
    private String getValue(String content, String prefix, String postfix) {
        int start = content.indexOf(prefix);
        start += prefix.length();
        try {
            if (postfix != null) {
                int end = content.indexOf(postfix);
                content = content.substring(start, end);
            } else {
                content = content.substring(start);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

}
