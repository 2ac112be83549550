// Stand-in for the SDK's app-wide "reload the H5 page" event under its obfuscated name: a Boolean LiveData that
// pages observe with a(owner, observer) and that a post to it fires.
package com.bravavik.android.vl;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

public class a_2 extends MutableLiveData<Boolean> {
    public static final a_2 a = new a_2();

    public void a(LifecycleOwner owner, Observer<Boolean> observer) {
        observe(owner, observer);
    }
}
