// Stand-in for the display.io SDK's translucent ad activity (the same screen, see-through).
package io.display.sdk;

public class DioTranslucentActivity extends DioActivity {
}
