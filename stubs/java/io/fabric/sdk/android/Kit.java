// Stand-in for Fabric (Kit): the base of the kits Fabric.with takes. Not the library's code.
package io.fabric.sdk.android;

public abstract class Kit {
}
