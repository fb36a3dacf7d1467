/*
 * An empty class with no fields, constructors or methods of its own.
 */
package cn.obbetor.android.client.adtrack;

public class AnalyticsBase {
}
