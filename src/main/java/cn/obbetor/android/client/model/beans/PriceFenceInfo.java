/*
 * Serializable type with no fields, so instances carry no data.
 */
package cn.obbetor.android.client.model.beans;

import java.io.Serializable;

public class PriceFenceInfo implements Serializable {
}
