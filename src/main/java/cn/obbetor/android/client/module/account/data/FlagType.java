/*
 * Names five settings flags, each carrying the exact camelCase string returned by getValue();
 * PushFlag's value matches the JSON key that PushSetting reads.
 */
package cn.obbetor.android.client.module.account.data;

public enum  FlagType {
    HandcartFlag("handcartFlag"),
    MustReachFlag("mustReachFlag"),
    PersonalBalanceFlag("personalBalanceFlag"),
    EnterpriseBalanceFlag("enterpriseBalanceFlag"),
    PushFlag("pushFlag");

    private String value;
    FlagType(String value) {
        this.value = value;
    }

    public String getValue(){
        return value;
    }
}
