// Stand-in for com.facebook.ads.Ad (Audience Network SDK): what every ad object is.
package com.facebook.ads;

public interface Ad {
}
