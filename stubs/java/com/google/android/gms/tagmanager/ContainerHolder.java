// Stand-in for Google Tag Manager's container holder (not served here); TagManager hands it out.
package com.google.android.gms.tagmanager;

public interface ContainerHolder {
    Container getContainer();
}
