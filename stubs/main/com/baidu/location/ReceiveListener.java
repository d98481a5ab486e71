// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves:
// only the member the app calls. Receives the place as JSON
// {"content":{"point":{"x":lon,"y":lat},"addr":{"province","city","district","street"}}}.
package com.baidu.location;

public interface ReceiveListener {
    void onReceive(String s);
}
