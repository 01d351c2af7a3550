/*
 * Callback interface that hands its implementer a single boolean state.
 */
package org.cylato.recommend.inter;

public interface SqcardCloudInter {
	public void getSqinfoState(boolean state);
}
