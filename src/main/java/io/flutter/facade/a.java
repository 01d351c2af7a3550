package io.flutter.facade;

import com.sylatec.library.ACB;

/**
 * The analytics config the facade registers: the app's ACB.
 */
public class a extends ACB {
}
