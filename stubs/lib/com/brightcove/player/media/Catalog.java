// Stand-in for the Brightcove player library written for this project: the app only declares fields of this type.
package com.brightcove.player.media;

/** Empty placeholder; the app never calls anything on a Catalog. */
public class Catalog {
}
