package cn.obbetor.android.client.map;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model for one home block; every field defaults to an empty string so the field-by-field
 * equals below can call equals on it without a null check.
 */
public class HomeBlock implements Serializable {


    private static final long serialVersionUID = -20200722111307L;

    @SerializedName("id")
    public String itemId = "";
    @SerializedName("image")
    public String imageUrl = "";
    @SerializedName("block_type")
    public String blockType = "";
    @SerializedName("title")
    public String blockTitle = "";
    @SerializedName("desc")
    public String blockDesc = "";
    @SerializedName("url")
    public String blockUrl = "";
    @SerializedName("button_text")
    public String buttonText = "";
    @SerializedName("recommend_type")
    public String recommendType = "";
    @SerializedName("sub_business")
    public String subBusiness = "";


    /**
     * Compares all nine fields in order. A null or non-HomeBlock argument returns false; otherwise
     * its fields must be non-null, since the equals calls have no guard. hashCode is not overridden
     * alongside it.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof HomeBlock)) return false;
        HomeBlock that = (HomeBlock) obj;

        return this.itemId.equals(that.itemId) &&
                this.imageUrl.equals(that.imageUrl) &&
                this.blockType.equals(that.blockType) &&
                this.blockTitle.equals(that.blockTitle) &&
                this.blockDesc.equals(that.blockDesc) &&
                this.blockUrl.equals(that.blockUrl) &&
                this.buttonText.equals(that.buttonText) &&
                this.recommendType.equals(that.recommendType) &&
                this.subBusiness.equals(that.subBusiness);
    }
}
