// Stand-in for com.google.firebase.iid.InstanceIdResult of Firebase instance id: the token is made on this device.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
