// Stand-in for Facebook Audience Network's Ad (ad services are not rebuilt): what its listeners are
// handed.
package com.facebook.ads;

public interface Ad {
}
