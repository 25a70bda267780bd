// Stand-in for the IGAWorks live-ops popup resource listener.
package com.igaworks.liveops.livepopup;

public interface LiveOpsPopupResourceEventListener {
    void onReceiveResource(boolean isReceive);
}
