// Stand-in for Forter's account types (a risk service).
package fortertypes;

public enum ForterAccountType {
    MERCHANT
}
