// Stand-in for Facebook Audience Network's banner view: shows no ad.
package com.facebook.ads;

/**
 * Not a View here, unlike Audience Network's AdView, which is a RelativeLayout.
 */
public class AdView {
    public void destroy() {
    }
}
