// Stand-in for com.ironsource.mediationsdk.model.Placement (IronSource mediation SDK): the
// placement a rewarded video was shown from, handed to the rewarded listener.
package com.ironsource.mediationsdk.model;

public class Placement {
}
