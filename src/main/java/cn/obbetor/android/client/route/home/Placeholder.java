/*
 * Empty class with no fields or methods, so it holds no state and does nothing.
 */
package cn.obbetor.android.client.route.home;

public class Placeholder {

  }
