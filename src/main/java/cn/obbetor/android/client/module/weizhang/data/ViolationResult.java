package cn.obbetor.android.client.module.weizhang.data;

import java.util.List;

public class ViolationResult{

    public List<ViolationRecord> items;
    
    public int total; // 条数
}
