// Stand-in for FlycoTabLayout (com.flyco.tablayout), which no registry serves: the data of one
// tab; this stand-in shows its title only.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();
}
