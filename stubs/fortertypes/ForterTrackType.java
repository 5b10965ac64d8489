// Stand-in for Forter's track types (a risk service).
package fortertypes;

public enum ForterTrackType {
    APP_ACTIVE
}
