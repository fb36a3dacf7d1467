/*
 * Response body carrying the province list, with code and message inherited from ResponseBase.
 */
package cn.obbetor.android.client.module.weizhang.data;

import java.util.List;

public class PlateCityData extends ResponseBase  {

    public List<PlateProvince> provinces;
}
