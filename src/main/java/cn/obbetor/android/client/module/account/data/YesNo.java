/*
 * Defines the "Y" and "N" flag strings; ActionButton compares against YES ignoring case.
 */
package cn.obbetor.android.client.module.account.data;

public interface YesNo {
    String YES = "Y";
    String NO = "N";
}
