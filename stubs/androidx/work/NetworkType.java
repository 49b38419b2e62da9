// Stand-in for androidx.work's NetworkType: the network a work request waits for.
package androidx.work;

public enum NetworkType {
    CONNECTED
}
