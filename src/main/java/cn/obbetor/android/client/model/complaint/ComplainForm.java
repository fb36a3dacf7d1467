/*
 * Serializable holder for a complaint form: a title, one complaint item and a list of nodes, all
 * public fields with no logic of their own.
 */
package cn.obbetor.android.client.model.complaint;

import cn.obbetor.android.client.model.beans.ComplainNode;

import java.io.Serializable;
import java.util.List;

/**
 * @Title:ComplainForm
 * @Description:投诉二级表单信息
 */
public class ComplainForm implements Serializable {

    private static final long serialVersionUID = 1L;

    public String title; //表单标题
    public ComplainItem item;
    public List<ComplainNode> nodes;
}
