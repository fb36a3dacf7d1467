/*
 * Holds the violation records and a separate count field that nothing here ties to the list size.
 */
package cn.obbetor.android.client.module.weizhang.data;

import java.util.List;

public class ViolationResult{

    public List<ViolationRecord> records;
    
    public int count; // 条数
}
