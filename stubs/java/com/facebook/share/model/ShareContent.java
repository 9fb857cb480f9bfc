// Stand-in for the Facebook share SDK's content base class.
package com.facebook.share.model;

public abstract class ShareContent {
}
