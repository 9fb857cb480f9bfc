// Stand-in for Google Tag Manager's container holder (not served here); nothing loads a container.
package com.google.android.gms.tagmanager;

public interface ContainerHolder {
    Container getContainer();
}
