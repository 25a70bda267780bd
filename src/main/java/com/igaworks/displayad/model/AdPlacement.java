package com.igaworks.displayad.model;

/**
 * What a spot's answer holds for one network adapter class (AdSpotManager.getAdItem, read from
 * AdResponse.getExtras); only the adapters of other networks read one, and none is bundled.
 */
public class AdPlacement {
}
