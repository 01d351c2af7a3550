// Stand-in for the Vungle SDK's play options (the defaults).
package com.vungle.warren;

public class AdConfig {
}
