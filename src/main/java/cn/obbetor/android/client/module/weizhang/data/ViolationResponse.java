/*
 * Response wrapper whose data field holds the violation result, with status inherited from
 * ResponseBase.
 */
package cn.obbetor.android.client.module.weizhang.data;

public class ViolationResponse extends ResponseBase {

    public ViolationResult data;
}
