// Stand-in for vivo's push SDK: the listener of turnOnPush.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
