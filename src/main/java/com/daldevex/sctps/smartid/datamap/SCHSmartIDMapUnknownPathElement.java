package com.daldevex.sctps.smartid.datamap;

// Path element of unknown type
class SCHSmartIDMapUnknownPathElement {

}
