// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves:
// only the member the app calls. Told when the client has a new place.
package com.baidu.location;

public interface LocationChangedListener {
    void onLocationChanged();
}
