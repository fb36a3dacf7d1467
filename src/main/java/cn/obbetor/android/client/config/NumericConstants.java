/*
 * Named int constants for one through five, shared by any type that implements or references this
 * interface.
 */
package cn.obbetor.android.client.config;

public interface NumericConstants {

  int VALUE_ONE = 1;

  int VALUE_TWO = 2;

  int VALUE_THREE = 3;

  int VALUE_FOUR = 4;

  int VALUE_FIVE = 5;
}
