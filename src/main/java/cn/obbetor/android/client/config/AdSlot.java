/*
 * Names the ad placement keys for home, home discovery, splash, menu banner and order ads.
 */
package cn.obbetor.android.client.config;

public interface AdSlot {
    String homeAd = "home_ad";
    String homeDiscovery = "home_discovery";
    String splash = "splash";
    String menuBanner = "menu_banner";
    String orderAd = "order_ad";
}
