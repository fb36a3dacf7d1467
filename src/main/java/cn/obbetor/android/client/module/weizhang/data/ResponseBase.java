/*
 * Common status fields of a response; isSuccess treats only code 0 as success.
 */
package cn.obbetor.android.client.module.weizhang.data;

import java.io.Serializable;

/**
 * 响应的公共字段
 */
public abstract class ResponseBase implements Serializable {

    public int code;

    public String message;
    
    public boolean isSuccess() {
        return code == 0;
    }
}
